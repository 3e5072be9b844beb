package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Stands in for GPUImage's colour blend, on the CPU: each pixel takes the hue and saturation of the
 * second picture's pixel and keeps its own brightness, mixed by the second pixel's alpha.
 */
public class GPUImageColorBlendFilter extends GPUImageTwoInputFilter {
    @Override
    public Bitmap apply(Bitmap source) {
        Bitmap result = super.apply(source);
        int w = result.getWidth();
        int h = result.getHeight();
        int[] base = new int[w * h];
        int[] blend = new int[w * h];
        result.getPixels(base, 0, w, 0, 0, w, h);
        Bitmap.createScaledBitmap(secondBitmap, w, h, true).getPixels(blend, 0, w, 0, 0, w, h);
        float[] hsvBase = new float[3];
        float[] hsvBlend = new float[3];
        for (int i = 0; i < base.length; i++) {
            Color.colorToHSV(base[i], hsvBase);
            Color.colorToHSV(blend[i], hsvBlend);
            float mix = Color.alpha(blend[i]) / 255f;
            hsvBase[0] = hsvBlend[0];
            hsvBase[1] = hsvBase[1] + (hsvBlend[1] - hsvBase[1]) * mix;
            base[i] = Color.HSVToColor(Color.alpha(base[i]), hsvBase);
        }
        result.setPixels(base, 0, w, 0, 0, w, h);
        return result;
    }
}
