package core.app.tools.editor;

/**
 * The frame editor's group of stickers; the editor holds a slot for it.
 */
public class StickerGroup {
}
