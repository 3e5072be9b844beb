/*
 * Writes a debug-level message to the Android log under the tag.
 */
package app.core.util;

import android.util.Log;

public class LogUtils {
    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
