package editor.core.sticker.view;

/**
 * Sticker helpers of the frame editor; the editor holds a slot for them.
 */
public class StickerHelper {
}
