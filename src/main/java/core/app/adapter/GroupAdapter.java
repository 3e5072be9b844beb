package core.app.adapter;

/**
 * The material group list of the frame editor; the editor holds a slot for it.
 */
public class GroupAdapter {
}
