/*
 * Decodes MediaStore images into small bitmaps and keeps them in a process-wide LRU cache keyed by
 * image id. Each load reads the image twice, once for its bounds and once for its pixels. It picks
 * a power-of-two sample size, rotates the result by the given orientation and caches it. clear
 * empties the cache.
 */
package app.photo.util;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.provider.MediaStore;
import android.net.Uri;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;

/**
 * Small, upright thumbnails of the device's photos by MediaStore id, kept in a memory cache.
 */
public class ThumbnailLoader {
    public static final int SIZE = 256;
    /**
     * The budget is 8 MiB counted in bitmap bytes via sizeOf, so a 256×256 ARGB thumbnail (256
     * KiB) lets about 32 stay cached.
     */
    public static final LruCache<Long, Bitmap> cache = new LruCache<Long, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(Long id, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };

    /**
     * Returns the photo scaled down to about SIZE pixels on its short side and turned by
     * orientation degrees, or null when it can't be read.
     */
    public static Bitmap loadThumbnail(Context context, long id, int orientation) {
        // The key is the id alone, so a later call with a different orientation returns the bitmap
        // rotated on the first load.
        Bitmap thumbnail = cache.get(id);
        if (thumbnail != null) {
            return thumbnail;
        }
        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels.
            options.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = 1;
            // Doubles the sample size while halving once more still leaves the short side at or
            // above SIZE, so it ends between SIZE and 2×SIZE. For example, 1000×3000 gives 1000/2
            // = 500, so the size becomes 2; then 1000/4 = 250 stops the loop, giving a 500-pixel
            // short side. Images under 512 on the short side keep size 1.
            while (Math.min(options.outWidth, options.outHeight) / (2 * options.inSampleSize) >= SIZE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            // The stream is reopened because the bounds pass consumed the first one.
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                thumbnail = BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException e) {
            // Failures are not cached, so the next call tries to read the image again.
            return null;
        }
        if (thumbnail == null) {
            return null;
        }
        if (orientation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);
            // The true flag filters the rotated pixels. For 90 or 270 degrees width and height
            // swap.
            thumbnail = Bitmap.createBitmap(thumbnail, 0, 0, thumbnail.getWidth(), thumbnail.getHeight(), matrix, true);
        }
        cache.put(id, thumbnail);
        return thumbnail;
    }

    public static void clear() {
        cache.evictAll();
    }
}
