/*
 * Robolectric tests for the three keypad views. Presses and touches must each reach the key
 * listener once, vibration follows the touch-vibration preference, and row heights and text sizes
 * follow the height the keypad is laid out at. Keys from all keypads in a test collect in one list
 * in press order.
 */
package com.draronix.calculator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.draronix.calculator.ui.view.KeypadAddView;
import com.draronix.calculator.ui.view.KeypadLandView;
import com.draronix.calculator.ui.view.KeypadMainView;
import com.draronix.calculator.ui.view.KeypadView;
import com.draronix.calculator.ui.view.KeypadView.KeypadKey;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class KeypadTest {
    private Activity activity;
    private final List<KeypadKey> keys = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Registers the shared recorder as the listener and returns the same view, so a keypad can be
     * built and wired in one expression.
     */
    private <T extends KeypadView> T keypad(T view) {
        view.setOnKeypadListener(key -> keys.add(key));
        return view;
    }

    /**
     * Lays a view out 900 px wide at an exact height, which the sizing test varies.
     */
    private static void layout(View view, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 900, height);
    }

    private static float textSize(View keypad, int id) {
        return ((TextView) keypad.findViewById(id)).getTextSize();
    }

    @Test
    public void keypadsHandOnKeysAndVibrateWhenAllowed() {
        ShadowVibrator vibrator = shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
        KeypadMainView main = keypad(new KeypadMainView(activity));
        // With vibration turned off, the press that follows must not start the vibrator.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("setting_keypad_touch_vibration_onoff", false).commit();
        main.findViewById(R.id.calc_plus_button).performClick();
        assertFalse(vibrator.isVibrating());

        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("setting_keypad_touch_vibration_onoff", true).commit();
        main.findViewById(R.id.calc_num_7_button).performClick();
        // one press of the delete key, which also has a touch listener, sends one key
        activity.setContentView(main);
        layout(main, 600);
        View del = main.findViewById(R.id.calc_del_button);
        long now = SystemClock.uptimeMillis();
        del.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // An up event 50 ms after the down completes one click.
        del.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.calc_result_button).performClick();
        keypad(new KeypadLandView(activity)).findViewById(R.id.calc_arcsin_button).performClick();
        keypad(new KeypadAddView(activity)).findViewById(R.id.calc_mplus_button).performClick();
        assertEquals(List.of(KeypadKey.PLUS, KeypadKey.NUM7, KeypadKey.DEL, KeypadKey.RESULT, KeypadKey.ARCSIN, KeypadKey.MP), keys);
        // The preference was on for the later presses, and the last vibration lasted 10 ms.
        assertTrue(vibrator.isVibrating());
        assertEquals(10L, vibrator.getMilliseconds());
    }

    @Test
    public void keypadsSizeTheirKeysFromTheirHeight() {
        KeypadMainView main = new KeypadMainView(activity);
        layout(main, 600);
        // At 600 px tall, row6 gets a minimum height of 100 px.
        assertEquals(100, ViewCompat.getMinimumHeight((TableRow) main.findViewById(R.id.row6)));
        // Text size differs by key kind at the same height: digits 60, clear 50, plus 65, bracket
        // 40.
        assertEquals(60f, textSize(main, R.id.calc_num_7_button), 0.01f);
        assertEquals(50f, textSize(main, R.id.calc_clear_button), 0.01f);
        assertEquals(65f, textSize(main, R.id.calc_plus_button), 0.01f);
        assertEquals(40f, textSize(main, R.id.calc_bracket_button), 0.01f);

        KeypadLandView land = new KeypadLandView(activity);
        layout(land, 500);
        // At 500 px in landscape, digits still get 60 and function keys 40.
        assertEquals(60f, textSize(land, R.id.calc_num_7_button), 0.01f);
        assertEquals(40f, textSize(land, R.id.calc_sin_button), 0.01f);

        KeypadAddView add = new KeypadAddView(activity);
        layout(add, 600);
        assertEquals(40f, textSize(add, R.id.calc_sin_button), 0.01f);
        // After setDegRad("Deg") the key shows "Rad", the other mode.
        add.setDegRad("Deg");
        assertEquals("Rad", ((TextView) add.findViewById(R.id.calc_degrad_button)).getText().toString());
    }
}
