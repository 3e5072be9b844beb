package app.core.editor;

/**
 * Editor helper the editors keep a slot for.
 */
public class EditorHelper {
}
