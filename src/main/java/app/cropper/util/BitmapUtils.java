package app.cropper.util;

import android.graphics.Bitmap;

public class BitmapUtils {

    /**
     * The bitmap scaled, up or down, to the largest size that fits width by height with its
     * aspect kept.
     */
    public static Bitmap scaleToFit(Bitmap bitmap, int width, int height) {
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }
}
