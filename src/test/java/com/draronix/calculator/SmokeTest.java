package com.draronix.calculator;

import static org.junit.Assert.*;

import android.widget.TextView;

import com.draronix.calculator.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.calc_num_1_button).performClick();
        a.findViewById(R.id.calc_plus_button).performClick();
        a.findViewById(R.id.calc_num_2_button).performClick();
        assertEquals("3", ((TextView) a.findViewById(R.id.result_textview)).getText().toString());
    }
}
