// Working replacement for the colour picker library: a dialog of colour swatches, the initial colour
// first, then `density` hues evenly around the hue circle. A tapped swatch becomes the chosen colour.
package com.flask.colorpicker.builder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.flask.colorpicker.ColorPickerView;

/**
 * Builds an AlertDialog from a row of swatches, the initial colour and then density hues, where
 * the library shows a drawn colour wheel; the positive button reports the last swatch tapped.
 */
public class ColorPickerDialogBuilder {
    private final AlertDialog.Builder builder;
    private final Context context;
    private int initialColor = Color.WHITE, density = 10, chosenColor;

    private ColorPickerDialogBuilder(Context context) {
        this.context = context;
        builder = new AlertDialog.Builder(context);
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public ColorPickerDialogBuilder initialColor(int color) {
        initialColor = color;
        return this;
    }

    /** The swatches always go round the hue circle, as the one wheel type does. */
    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE wheelType) {
        // The argument is ignored here; in the library it chooses how the wheel is drawn.
        return this;
    }

    public ColorPickerDialogBuilder density(int density) {
        this.density = density;
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(CharSequence text, ColorPickerClickListener listener) {
        builder.setPositiveButton(text, (dialog, which) ->
                listener.onClick(dialog, chosenColor, new Integer[]{chosenColor}));
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    public AlertDialog build() {
        chosenColor = initialColor;
        LinearLayout swatches = new LinearLayout(context);
        int size = Math.round(32 * context.getResources().getDisplayMetrics().density);
        for (int i = -1; i < density; i++) {
            final int color = i < 0 ? initialColor : Color.HSVToColor(new float[]{360f * i / density, 1f, 1f});
            View swatch = new View(context);
            swatch.setBackgroundColor(color);
            swatch.setAlpha(i < 0 ? 1f : 0.5f);
            swatch.setOnClickListener(view -> {
                chosenColor = color;
                for (int j = 0; j < swatches.getChildCount(); j++)
                    swatches.getChildAt(j).setAlpha(swatches.getChildAt(j) == view ? 1f : 0.5f);
            });
            swatches.addView(swatch, new LinearLayout.LayoutParams(size, size));
        }
        return builder.setView(swatches).create();
    }
}
