package support.kit.app.core.ads;

import android.app.Activity;
import android.widget.FrameLayout;

/**
 * Stand-in for the maker's ad manager (native and interstitial ads). No ad is ever loaded here:
 * a native-ad slot stays empty and "show an interstitial, then run" runs the action at once.
 */
public class AdManager {

    public static void showNativeAd(Activity activity, FrameLayout container, int layoutType, String adUnit) {
    }

    public static void showInterstitial(Activity activity, Runnable action) {
        action.run();
    }
}
