/*
 * Decodes in two passes: a bounds-only pass reads the picture's size, sampleSize picks a
 * power-of-two step, and a second pass decodes at that step.
 */
package lib.photo.kit.core.view.image.picker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes pictures, halved until their long side is at most maxSize (-1: full size).
 */
public class BitmapDecoder {

    public static Bitmap decodeAsset(Context context, String assetPath, int maxSize) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The asset is opened twice because the bounds pass uses up the first stream.
        try (InputStream in = context.getAssets().open(assetPath)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inSampleSize = sampleSize(options, maxSize);
        options.inJustDecodeBounds = false;
        try (InputStream in = context.getAssets().open(assetPath)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    public static Bitmap decodeFile(String path, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, maxSize);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    static int sampleSize(BitmapFactory.Options bounds, int maxSize) {
        int sample = 1;
        // Doubles until the long side divided by the step fits. For example, a 4000-pixel side
        // with maxSize 1000 gives 4, while a maxSize of zero or below keeps 1.
        while (maxSize > 0 && Math.max(bounds.outWidth, bounds.outHeight) / sample > maxSize) {
            sample *= 2;
        }
        return sample;
    }
}
