/*
 * Keeps a shared static list of filter entries, filled with add and emptied with clear, and getAll
 * turns each entry's picture into a filtered thumbnail.
 */
package app.editor.filter;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import app.core.entity.EffectEntry;

/**
 * The entries of the filter list being built.
 */
public class EffectRepository {
    public static final int THUMB_DP = 64;
    public static List<EffectEntry> entries = new ArrayList<>();

    public static void clear() {
        entries.clear();
    }

    public static void add(EffectEntry entry) {
        entries.add(entry);
    }

    /**
     * The entries, each picture made a thumbnail with its filter applied; the photos given stay as
     * they were.
     */
    public static List<EffectEntry> getAll(Context context) {
        // THUMB_DP in pixels, 192 at density 3, becomes the longer side of each thumbnail.
        int size = Math.round(THUMB_DP * context.getResources().getDisplayMetrics().density);
        for (EffectEntry entry : entries) {
            Bitmap photo = entry.bitmap;
            // A 1000x500 photo gets scale 0.192 and a 192x96 thumbnail.
            float scale = (float) size / Math.max(photo.getWidth(), photo.getHeight());
            Bitmap thumb = Bitmap.createScaledBitmap(photo, Math.max(1, Math.round(photo.getWidth() * scale)),
                    Math.max(1, Math.round(photo.getHeight() * scale)), true);
            // The copy is a mutable ARGB_8888 bitmap for effect.apply; entry.bitmap is replaced,
            // so a second call starts from the thumbnail.
            entry.bitmap = entry.effect.apply(thumb.copy(Bitmap.Config.ARGB_8888, true));
        }
        // A new list holding the same entry objects.
        return new ArrayList<>(entries);
    }
}
