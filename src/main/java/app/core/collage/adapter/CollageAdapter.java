package app.core.collage.adapter;

/**
 * The collage list adapter the collage editor keeps a slot for.
 */
public class CollageAdapter {
}
