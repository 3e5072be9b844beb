package core.app.util;

import android.content.Context;

/**
 * Stand-in for the maker's ad configuration. There are no ad units: every unit id is empty.
 */
public class AdConfig {

    public static AdConfig instance;

    public static AdConfig getInstance() {
        if (instance == null) {
            instance = new AdConfig();
        }
        return instance;
    }

    /**
     * Whether the user has bought the ad-free version: the store answers unpaid.
     */
    public static boolean isAdFree(Context context) {
        return false;
    }

    public String getAdUnit(Context context) {
        return "";
    }
}
