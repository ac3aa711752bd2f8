package com.draronix.calculator.ui.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Text key of the keypads; the keypads size it by the first character of its label.
 */
public class KeyButton extends Button {
    public KeyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
