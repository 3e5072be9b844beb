package editor.core.sticker.view;

/**
 * The frame editor's sticker panel; the editor holds a slot for it.
 */
public class StickerPanel {
}
