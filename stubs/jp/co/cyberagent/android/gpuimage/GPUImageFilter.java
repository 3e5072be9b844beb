package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

/**
 * Stands in for GPUImage's filter (GPUImage renders with OpenGL ES, which the host lacks): the
 * plain filter hands the picture back unchanged; subclasses work on its pixels on the CPU.
 */
public class GPUImageFilter {
    public Bitmap apply(Bitmap source) {
        return source.copy(Bitmap.Config.ARGB_8888, true);
    }
}
