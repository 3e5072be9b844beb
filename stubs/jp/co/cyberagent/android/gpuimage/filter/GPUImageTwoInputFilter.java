package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;

/**
 * Stands in for GPUImage's two-input filter (GPUImage renders only with OpenGL ES, which the
 * Robolectric host lacks): the second bitmap, stretched over the image, blended into it pixel by
 * pixel on the CPU. The second bitmap is read when the image is rendered, so what is drawn into it
 * after setBitmap counts.
 */
public abstract class GPUImageTwoInputFilter {
    public Bitmap secondBitmap;

    public void setBitmap(Bitmap bitmap) {
        secondBitmap = bitmap;
    }

    /**
     * A new mutable bitmap of the image's size.
     */
    public Bitmap render(Bitmap image) {
        int width = image.getWidth(), height = image.getHeight();
        int[] base = new int[width * height];
        int[] overlay = new int[width * height];
        image.getPixels(base, 0, width, 0, 0, width, height);
        Bitmap.createScaledBitmap(secondBitmap, width, height, true).getPixels(overlay, 0, width, 0, 0, width, height);
        for (int i = 0; i < base.length; i++) {
            base[i] = blend(base[i], overlay[i]);
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(base, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * One pixel (ARGB) of the result from the image's pixel and the second bitmap's.
     */
    protected abstract int blend(int base, int overlay);
}
