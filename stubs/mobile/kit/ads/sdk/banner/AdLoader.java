package mobile.kit.ads.sdk.banner;

import android.app.Activity;
import android.widget.FrameLayout;

/**
 * Stands in for the maker's banner-ad loader: no ad is ever loaded, so the container stays empty.
 */
public class AdLoader {
    public static void loadBanner(Activity activity, FrameLayout container, int type, Object config) {
    }
}
