package mobile.kit.ads.sdk.banner;

import android.content.Context;

/**
 * Stands in for the maker's banner-ad configuration: there is none (no ad unit).
 */
public class AdConfigHolder {
    public static AdConfigHolder instance;

    public static AdConfigHolder getInstance() {
        if (instance == null) {
            instance = new AdConfigHolder();
        }
        return instance;
    }

    public Object getConfig(Context context) {
        return null;
    }
}
