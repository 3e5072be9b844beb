/*
 * Keeps blurred, downscaled copies of one source bitmap keyed by radius. blurred returns a cached
 * copy or makes one with blur. Passing a different source object recycles every cached copy first,
 * and clear does the same on demand, so a returned bitmap must not be used after either happens.
 */
package lib.photo.editor.base.image.cache;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * Blurred copies of a photo by blur radius, so dragging the blur slider back and forth blurs each
 * radius once. The copies are small; they are drawn stretched.
 */
public class BitmapCache {
    public static final int SIZE = 160;
    public Bitmap source;
    public final Map<Integer, Bitmap> blurred = new HashMap<>();

    public Bitmap blurred(Bitmap source, int radius) {
        // Compared by identity, not content: a new Bitmap object with the same pixels still clears
        // the cache.
        if (source != this.source) {
            clear();
            this.source = source;
        }
        Bitmap bitmap = blurred.get(radius);
        // A copy recycled elsewhere is made again rather than returned.
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = blur(source, radius);
            blurred.put(radius, bitmap);
        }
        return bitmap;
    }

    public void clear() {
        for (Bitmap bitmap : blurred.values()) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        blurred.clear();
        source = null;
    }

    /**
     * Scales the photo down to SIZE on its long side, then box-blurs it three times each way, the
     * radius scaled down along with it.
     */
    public static Bitmap blur(Bitmap source, int radius) {
        // Never upscales; for example, a 4000x3000 photo gets scale 0.04 and a 160x120 copy.
        float scale = Math.min(1f, SIZE / (float) Math.max(source.getWidth(), source.getHeight()));
        int w = Math.max(1, Math.round(source.getWidth() * scale));
        int h = Math.max(1, Math.round(source.getHeight() * scale));
        // The copy gives a mutable ARGB_8888 bitmap that setPixels can write to.
        Bitmap small = Bitmap.createScaledBitmap(source, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
        // For example, radius 25 at scale 0.04 gives r 2; anything that rounds below 1 returns the
        // small copy unblurred.
        int r = Math.round(radius * scale * 2);
        if (r < 1) {
            return small;
        }
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] temp = new int[w * h];
        // Each pass blurs rows into temp and then columns back into pixels, so pixels holds the
        // result; three box passes approximate a Gaussian blur.
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, temp, w, h, r, true);
            boxBlur(temp, pixels, w, h, r, false);
        }
        small.setPixels(pixels, 0, w, 0, 0, w, h);
        return small;
    }

    public static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, red = 0, green = 0, blue = 0, n = 0;
                // The window is cut at the image edges and n counts only the pixels summed, so
                // edge pixels average fewer neighbours.
                for (int k = Math.max(0, i - r); k <= Math.min(length - 1, i + r); k++) {
                    int c = in[horizontal ? line * w + k : k * w + line];
                    // The unsigned shift keeps alpha within 0 to 255 even when the top bit is set.
                    a += c >>> 24;
                    red += (c >> 16) & 0xff;
                    green += (c >> 8) & 0xff;
                    blue += c & 0xff;
                    n++;
                }
                out[horizontal ? line * w + i : i * w + line] = (a / n) << 24 | (red / n) << 16 | (green / n) << 8 | blue / n;
            }
        }
    }
}
