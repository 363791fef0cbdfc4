// Stand-in for the colour picker library's ColorPickerView (not served): a wheel of `density`
// hues, each a plain round swatch set on a circle. Tapping one selects it (drawn larger) and
// reports it to the listener.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;

public class ColorPickerView extends FrameLayout {
    public enum WHEEL_TYPE {
        FLOWER
    }

    private int selectedColor = Color.WHITE;
    private OnColorSelectedListener listener;

    public ColorPickerView(Context context) {
        super(context);
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    /** Lays out `density` hues on a circle, starting with red at the top. */
    public void setDensity(int density) {
        removeAllViews();
        float dp = getResources().getDisplayMetrics().density;
        int radius = Math.round(100 * dp);
        int swatch = Math.round(40 * dp);
        int size = 2 * radius + swatch;
        setMinimumHeight(size);
        for (int i = 0; i < density; i++) {
            int color = Color.HSVToColor(new float[]{360f * i / density, 1f, 1f});
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(color);
            View view = new View(getContext());
            view.setBackground(shape);
            double angle = 2 * Math.PI * i / density;
            LayoutParams params = new LayoutParams(swatch, swatch);
            params.leftMargin = (int) Math.round(radius + radius * Math.sin(angle));
            params.topMargin = (int) Math.round(radius - radius * Math.cos(angle));
            view.setOnClickListener(v -> {
                selectedColor = color;
                for (int c = 0; c < getChildCount(); c++) {
                    getChildAt(c).setScaleX(getChildAt(c) == v ? 1.3f : 1f);
                    getChildAt(c).setScaleY(getChildAt(c) == v ? 1.3f : 1f);
                }
                if (listener != null) listener.onColorSelected(color);
            });
            addView(view, params);
        }
    }
}
