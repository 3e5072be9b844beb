/*
 * Offset of a sticker's picture inside the sticker's own frame.
 */
package app.sticker;

/**
 * Where a sticker's picture starts within the sticker's own frame.
 */
public class StickerInfo {
    public float left;
    public float top;
}
