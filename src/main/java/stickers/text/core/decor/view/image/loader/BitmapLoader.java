/*
 * Decodes sticker images and shrinks them proportionally so the long side fits maxSize. It never
 * enlarges and passes a failed decode on as null.
 */
package stickers.text.core.decor.view.image.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Sticker images from the app's assets or from a file, scaled down to maxSize on their long side
 * (maxSize -1: full size). Null when the image can't be read.
 */
public class BitmapLoader {
    public static Bitmap loadFromAsset(Context context, String path, int maxSize) {
        try (InputStream in = context.getAssets().open(path)) {
            // decodeStream returns null for undecodable data, and scale passes the null through.
            return scale(BitmapFactory.decodeStream(in), maxSize);
        } catch (IOException e) {
            return null;
        }
    }

    public static Bitmap loadFromFile(String path, int maxSize) {
        // decodeFile returns null instead of throwing for a missing file.
        return scale(BitmapFactory.decodeFile(path), maxSize);
    }

    public static Bitmap scale(Bitmap bitmap, int maxSize) {
        // Null, maxSize ≤ 0 or an image already small enough comes back unchanged.
        if (bitmap == null || maxSize <= 0 || Math.max(bitmap.getWidth(), bitmap.getHeight()) <= maxSize) {
            return bitmap;
        }
        // A 4000×3000 image with maxSize 1000 gives scale 0.25 and a 1000×750 filtered copy.
        float scale = maxSize / (float) Math.max(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
    }
}
