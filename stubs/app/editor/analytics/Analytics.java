package app.editor.analytics;

import android.content.Context;

/**
 * Stands in for the maker's analytics service: it records nothing.
 */
public class Analytics {
    public static void logEvent(Context context, String event) {
    }
}
