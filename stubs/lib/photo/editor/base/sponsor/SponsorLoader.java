package lib.photo.editor.base.sponsor;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stands in for the maker's sponsor (ad) loader. No ad is ever loaded: the slot stays empty and
 * hidden.
 */
public class SponsorLoader {
    public static void load(Activity activity, FrameLayout slot, int placement, SponsorConfig config) {
        slot.setVisibility(View.GONE);
    }
}
