package jp.co.cyberagent.android.gpuimage.filter;

/**
 * Stands in for GPUImage's colour blend (GPUImage renders only with OpenGL ES, which the Robolectric
 * host lacks), on the CPU: the second input's hue and saturation with the image's luminance, mixed
 * in by the second input's alpha; the image's alpha stays.
 */
public class GPUImageColorBlendFilter extends GPUImageTwoInputFilter {

    @Override
    protected int blend(int base, int overlay) {
        float[] b = rgb(base), o = rgb(overlay);
        float[] mixed = setLum(o, lum(b));
        float a = (overlay >>> 24) / 255f;
        int result = base & 0xFF000000;
        for (int k = 0; k < 3; k++) {
            result |= Math.round((b[k] * (1 - a) + mixed[k] * a) * 255) << (16 - 8 * k);
        }
        return result;
    }

    static float[] rgb(int color) {
        return new float[]{((color >> 16) & 0xFF) / 255f, ((color >> 8) & 0xFF) / 255f, (color & 0xFF) / 255f};
    }

    static float lum(float[] c) {
        return 0.3f * c[0] + 0.59f * c[1] + 0.11f * c[2];
    }

    /**
     * The colour moved to luminance l, then pulled back into 0..1 around l.
     */
    static float[] setLum(float[] c, float l) {
        float d = l - lum(c);
        float[] r = {c[0] + d, c[1] + d, c[2] + d};
        float min = Math.min(r[0], Math.min(r[1], r[2])), max = Math.max(r[0], Math.max(r[1], r[2]));
        for (int k = 0; k < 3; k++) {
            if (min < 0) {
                r[k] = l + (r[k] - l) * l / (l - min);
            }
            if (max > 1) {
                r[k] = l + (r[k] - l) * (1 - l) / (max - l);
            }
        }
        return r;
    }
}
