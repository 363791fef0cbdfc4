// Stand-in for the colour picker library's ColorPickerClickListener (not served): a dialog button
// that is told the chosen colour.
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
