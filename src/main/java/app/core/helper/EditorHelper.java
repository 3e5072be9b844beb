package app.core.helper;

/**
 * Editor helper the editors keep a slot for.
 */
public class EditorHelper {
}
