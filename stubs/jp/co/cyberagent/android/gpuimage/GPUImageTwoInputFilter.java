package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

/**
 * Stands in for GPUImage's two-input filter: a filter that also reads a second picture.
 */
public class GPUImageTwoInputFilter extends GPUImageFilter {
    public Bitmap secondBitmap;

    public void setBitmap(Bitmap bitmap) {
        secondBitmap = bitmap;
    }
}
