package core.app.adapter;

/**
 * The option list of the frame editor; the editor holds a slot for it.
 */
public class OptionAdapter {
}
