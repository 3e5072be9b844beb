package app.photo.util;

import androidx.fragment.app.FragmentActivity;

public class ActivityUtils {

    /**
     * Back from a screen shown on top of the activity's own: closes the last back-stack entry.
     */
    public static void onBack(FragmentActivity activity) {
        activity.getSupportFragmentManager().popBackStack();
    }
}
