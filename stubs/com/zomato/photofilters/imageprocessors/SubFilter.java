package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

/**
 * Stands in for the photo-filter library's sub-filter (not served): one step on a picture's pixels.
 */
public interface SubFilter {
    Bitmap process(Bitmap bitmap);
}
