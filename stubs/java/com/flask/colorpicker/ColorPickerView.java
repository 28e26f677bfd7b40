// Working replacement for the colour picker library: the wheel types.
package com.flask.colorpicker;

public class ColorPickerView {
    public enum WHEEL_TYPE {
        CIRCLE
    }
}
