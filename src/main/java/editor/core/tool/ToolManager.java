package editor.core.tool;

/**
 * The frame editor's tool set; the editor holds a slot for it.
 */
public class ToolManager {
}
