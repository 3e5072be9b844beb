/*
 * Callback through which the sticker pack strip reports which pack was picked, by its position.
 */
package app.listener;

/**
 * A sticker pack was picked in the pack strip.
 */
public interface StickerSelectListener {
    void onStickerSelected(int position);
}
