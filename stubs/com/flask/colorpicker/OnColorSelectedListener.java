package com.flask.colorpicker;

/**
 * Stands in for the QuadFlask colour picker's listener (not served): told of each colour tapped.
 */
public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
