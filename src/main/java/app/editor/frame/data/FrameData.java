package app.editor.frame.data;

/**
 * The frame editor's frame data; the editor holds a slot for it.
 */
public class FrameData {
}
