// Stand-in for the colour picker library's OnColorSelectedListener (not served): told of each pick.
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
