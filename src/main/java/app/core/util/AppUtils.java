/*
 * Thin static wrappers over the default shared preferences, short toasts and dp-to-pixel
 * conversion.
 */
package app.core.util;

import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.Toast;

/**
 * Small settings kept in the app's preferences, small helpers of the screens, and sizes.
 */
public class AppUtils {
    public static int getInt(Context context, String key, int defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultValue);
    }

    public static void saveInt(Context context, String key, int value) {
        // apply writes to disk in the background, but a getInt right after already sees the new
        // value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static int dpToPx(Context context, float dp) {
        // The cast truncates: 1.5 dp at density 1.5 is 2.25, which gives 2 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }
}
