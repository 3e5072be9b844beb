/*
 * Holds one shared, fixed-length array of packed ARGB colour values.
 */
package app.editor.util;

/**
 * The hair colours offered for a sticker.
 */
public class ColorPalette {
    public static final int[] colors = {0xFF3B2314, 0xFF7B4B2A, 0xFFB5651D, 0xFFE2B77C, 0xFFB22222, 0xFF6A0DAD, 0xFF1E90FF, 0xFF2E8B57};
}
