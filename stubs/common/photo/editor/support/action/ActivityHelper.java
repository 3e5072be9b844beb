package common.photo.editor.support.action;

import android.app.Activity;

/**
 * Stands in for the maker's "show an interstitial ad, then run" helper. No ad is ever loaded here,
 * so the action runs at once.
 */
public class ActivityHelper {
    public static void runAction(Activity activity, ActionCallback callback) {
        callback.onAction();
    }
}
