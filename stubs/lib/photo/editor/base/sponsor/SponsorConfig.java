package lib.photo.editor.base.sponsor;

import android.content.Context;

/**
 * Stands in for the maker's sponsor (ad) settings. No ad is ever loaded here.
 */
public class SponsorConfig {
    public static final SponsorConfig INSTANCE = new SponsorConfig();

    public static SponsorConfig getInstance() {
        return INSTANCE;
    }

    public SponsorConfig getConfig(Context context) {
        return this;
    }
}
