package com.chat.chinadating.java;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the vendored number-picker widget (its source is not in the project and no artifact serves it):
 * the platform NumberPicker, which has every member the app calls (min/max/value, displayed values, change listener).
 */
public class NumberPicker extends android.widget.NumberPicker {

    public NumberPicker(Context context) {
        super(context);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
