/*
 * Static helpers for leaving a screen: popping the fragment back stack, and a per-activity hook
 * called before a screen finishes.
 */
package app.photo.util;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

public class ActivityUtils {

    /**
     * Back from a screen shown on top of the activity's own: closes the last back-stack entry.
     */
    public static void onBack(FragmentActivity activity) {
        // popBackStack is asynchronous: the pop runs when the fragment manager next executes
        // pending operations. With an empty back stack it does nothing.
        activity.getSupportFragmentManager().popBackStack();
    }

    /**
     * The maker's hook for a screen being left (an ad on the way out); no ad is shown here, so
     * there is nothing to do before the screen finishes.
     */
    public static void onActivityFinish(Activity activity) {
    }
}
