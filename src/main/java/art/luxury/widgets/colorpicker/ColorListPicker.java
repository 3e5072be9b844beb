package art.luxury.widgets.colorpicker;

/**
 * Colour list picker the collage editor keeps a slot for.
 */
public class ColorListPicker {
}
