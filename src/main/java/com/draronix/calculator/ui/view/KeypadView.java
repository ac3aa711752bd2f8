/*
 * Base keypad that forwards each key to an optional OnKeypadListener and may vibrate after it. It
 * calls the subclass's resizeKeys whenever the layout bounds change, and subclasses turn their
 * buttons into KeypadKey values passed to handleKey.
 */
package com.draronix.calculator.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import settings.SettingPref;
import app.util.SystemUtil;

/**
 * Abstract class, holds basic keypad functionality
 */
public abstract class KeypadView extends LinearLayout {

    /**
     * Holds one listener: a later setOnKeypadListener call replaces it, and passing null detaches
     * it.
     */
    private OnKeypadListener keypadListener;

    public KeypadView(Context context) {
        super(context);
    }

    public KeypadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeypadView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
    }

    public void setOnKeypadListener(OnKeypadListener listener) {
        keypadListener = listener;
    }

    /**
     * The listener's return value decides feedback. With no listener shouldVibrate stays true, so
     * vibration depends only on the keypad vibration setting; a listener that returns false skips
     * vibration.
     */
    protected void handleKey(KeypadKey key) {
        boolean shouldVibrate = true;
        if (keypadListener != null) shouldVibrate = keypadListener.onKeyPress(key);
        if (shouldVibrate == false) {
            return;
        }
        if (SettingPref.isKeypadTouchVibrationOn(getContext())) {
            SystemUtil.vibrate(getContext(), 10L);
        }
    }

    /**
     * Notified when a key has been pressed.
     *
     * If onKeyPress(KeypadKey) returns false, vibration is skipped.
     */
    public interface OnKeypadListener {

        /**
         * KeypadView has dispatched a key event
         */
        boolean onKeyPress(KeypadKey key);
    }

    /**
     * Runs after super has positioned the children, and resizes only when the bounds changed, so
     * label sizes follow the new height without being recomputed on every layout pass.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            resizeKeys();
        }
    }

    /**
     * Keys sizes are recalculated based on the layout/available space
     */
    public abstract void resizeKeys();

    public enum KeypadKey {
        MC, MP, MM, MR,
        CLEAR, PERCENT, PLUSMINUS, DIVIDE,
        NUM7, NUM8, NUM9, MULTIPLY,
        NUM4, NUM5, NUM6, MINUS,
        NUM1, NUM2, NUM3, PLUS,
        NUM0, NUM00, DOT,
        RESULT,
        SIN, COS, TAN, E,
        ARCSIN, ARCCOS, ARCTAN, ROOT,
        FACT, SQUARE, CUBE, DIVIDEX,
        PI, LOG, LN, RAND,
        DEGRAD, POWER, BRACKET, DEL, SETTINGS
    }
}
