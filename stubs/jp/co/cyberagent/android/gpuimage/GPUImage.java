package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;

/**
 * Stands in for GPUImage (jp.co.cyberagent.android:gpuimage is served, but it renders only with
 * OpenGL ES, which the Robolectric host lacks): the members the frame editor calls, rendered on the
 * CPU.
 */
public class GPUImage {
    public Bitmap image;
    public GPUImageTwoInputFilter filter;

    /**
     * The context is ignored here; GPUImage's constructor throws IllegalStateException when OpenGL
     * ES 2.0 is unsupported.
     */
    public GPUImage(Context context) {
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    public void setFilter(GPUImageTwoInputFilter filter) {
        this.filter = filter;
    }

    /**
     * A new bitmap: the image with the filter applied, or a copy of it when no filter is set.
     */
    public Bitmap getBitmapWithFilterApplied() {
        return filter == null ? image.copy(Bitmap.Config.ARGB_8888, true) : filter.render(image);
    }
}
