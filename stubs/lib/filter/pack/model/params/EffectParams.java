package lib.filter.pack.model.params;

/**
 * Stands in for the photo-filter library (not served): one step of a filter, done on the CPU on
 * ARGB pixels. Built with an int it is the brightness step (the value is added to red, green and
 * blue); the nested classes are the library's other steps, which the filter pack is built from.
 * Every step keeps alpha.
 */
public class EffectParams {
    public int brightness;

    public EffectParams(int brightness) {
        this.brightness = brightness;
    }

    /**
     * Changes the pixels (one row after another, width a row) in place.
     */
    public void process(int[] pixels, int width, int height) {
        float cx = width / 2f, cy = height / 2f, far = cx * cx + cy * cy;
        for (int i = 0; i < pixels.length; i++) {
            float dx = i % width + 0.5f - cx, dy = i / width + 0.5f - cy;
            pixels[i] = (pixels[i] & 0xFF000000) | map(pixels[i], (dx * dx + dy * dy) / far);
        }
    }

    /**
     * The new red, green and blue of one pixel. edge grows from 0 at the centre to 1 at the corners.
     */
    protected int map(int color, float edge) {
        return rgb(red(color) + brightness, green(color) + brightness, blue(color) + brightness);
    }

    protected static int red(int color) {
        return (color >> 16) & 0xFF;
    }

    protected static int green(int color) {
        return (color >> 8) & 0xFF;
    }

    protected static int blue(int color) {
        return color & 0xFF;
    }

    protected static int rgb(float r, float g, float b) {
        return clamp(r) << 16 | clamp(g) << 8 | clamp(b);
    }

    static int clamp(float value) {
        return value < 0 ? 0 : value > 255 ? 255 : Math.round(value);
    }

    /**
     * Spreads (factor above 1) or narrows (below 1) the tones around the middle grey.
     */
    public static class Contrast extends EffectParams {
        public float factor;

        public Contrast(float factor) {
            super(0);
            this.factor = factor;
        }

        @Override
        protected int map(int c, float edge) {
            return rgb((red(c) - 128) * factor + 128, (green(c) - 128) * factor + 128, (blue(c) - 128) * factor + 128);
        }
    }

    /**
     * Moves each colour away from (factor above 1) or toward (below 1, 0 is grey) its luminance.
     */
    public static class Saturation extends EffectParams {
        public float factor;

        public Saturation(float factor) {
            super(0);
            this.factor = factor;
        }

        @Override
        protected int map(int c, float edge) {
            float lum = 0.299f * red(c) + 0.587f * green(c) + 0.114f * blue(c);
            return rgb(lum + (red(c) - lum) * factor, lum + (green(c) - lum) * factor, lum + (blue(c) - lum) * factor);
        }
    }

    /**
     * Mixes a colour (RGB) into every pixel; strength 0 keeps the pixel, 1 gives the colour.
     */
    public static class ColorOverlay extends EffectParams {
        public int color;
        public float strength;

        public ColorOverlay(int color, float strength) {
            super(0);
            this.color = color;
            this.strength = strength;
        }

        @Override
        protected int map(int c, float edge) {
            return rgb(red(c) + (red(color) - red(c)) * strength, green(c) + (green(color) - green(c)) * strength,
                    blue(c) + (blue(color) - blue(c)) * strength);
        }
    }

    /**
     * A tone curve through points (in, out, in, out ...), from in 0 to in 255, one curve for each of
     * red, green and blue; straight between the points.
     */
    public static class ToneCurve extends EffectParams {
        public int[][] curves = new int[3][256];

        public ToneCurve(int[] red, int[] green, int[] blue) {
            super(0);
            int[][] points = {red, green, blue};
            for (int channel = 0; channel < 3; channel++) {
                int[] p = points[channel];
                for (int k = 0; k + 3 < p.length; k += 2) {
                    for (int in = p[k]; in <= p[k + 2]; in++) {
                        curves[channel][in] = p[k + 1] + (p[k + 3] - p[k + 1]) * (in - p[k]) / Math.max(1, p[k + 2] - p[k]);
                    }
                }
            }
        }

        @Override
        protected int map(int c, float edge) {
            return rgb(curves[0][red(c)], curves[1][green(c)], curves[2][blue(c)]);
        }
    }

    /**
     * Darkens toward the corners: by strength (0 to 1) at the corners, not at all at the centre.
     */
    public static class Vignette extends EffectParams {
        public float strength;

        public Vignette(float strength) {
            super(0);
            this.strength = strength;
        }

        @Override
        protected int map(int c, float edge) {
            float keep = 1 - strength * edge;
            return rgb(red(c) * keep, green(c) * keep, blue(c) * keep);
        }
    }
}
