/*
 * Gives a tool the sticker's currently rendered bitmap to work on.
 */
package app.model;

import android.graphics.Bitmap;

/**
 * A sticker whose picture, as it is shown, a tool takes to work on.
 */
public interface StickerHolder {
    Bitmap getSavedStickerBitmap();
}
