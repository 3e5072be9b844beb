package app.helper;

import android.app.Activity;
import android.content.Context;

/**
 * Stands in for the maker's interstitial-ad helper. No ad is ever loaded, and the extras it would
 * show alongside one (the collage footer's scroll hint) are not shown. The user has not paid for
 * premium.
 */
public class InterstitialHelper {
    public static boolean shouldShowHint(Context context) {
        return false;
    }

    /**
     * Would show the interstitial of the given placement; there is none to show.
     */
    public static void show(Activity activity, String placement) {
    }

    public static boolean isPremium(Context context) {
        return false;
    }
}
