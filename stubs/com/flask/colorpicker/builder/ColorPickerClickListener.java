package com.flask.colorpicker.builder;

import android.content.DialogInterface;

/**
 * Stands in for the QuadFlask colour picker's button listener (not served).
 */
public interface ColorPickerClickListener {
    void onClick(DialogInterface dialog, int lastSelectedColor, Integer[] allColors);
}
