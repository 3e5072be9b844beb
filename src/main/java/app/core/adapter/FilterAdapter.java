package app.core.adapter;

/**
 * Filter list adapter the collage editor keeps a slot for.
 */
public class FilterAdapter {
}
