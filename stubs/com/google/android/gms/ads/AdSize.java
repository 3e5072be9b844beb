package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stands in for Google Mobile Ads' banner sizes: only the smart banner, whose height follows the
 * screen's height (32 dp up to 400 dp, 50 dp up to 720 dp, 90 dp above).
 */
public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();

    public int getHeightInPixels(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        int heightDp = context.getResources().getConfiguration().screenHeightDp;
        int bannerDp = heightDp <= 400 ? 32 : heightDp <= 720 ? 50 : 90;
        return Math.round(bannerDp * density);
    }
}
