/*
 * Drives the full calculator home-screen widget through Robolectric's widget manager shadow. Each
 * test clicks buttons in the widget's current view and runs the main looper so the posted update
 * finishes. It then reads the expression and result lines back from that view. Static state is
 * reset before each test so nothing leaks from an earlier application. The locale and separator
 * symbols are restored afterwards because one test switches to German formatting. History is
 * checked by reading CalcHistoryTable directly.
 */
package com.draronix.calculator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Looper;
import android.widget.TextView;

import com.draronix.calculator.db.CalcHistoryTable;
import com.draronix.calculator.ui.appwidget.CalcFullAppWidget;
import com.draronix.calculator.utils.Application;
import com.draronix.calculator.utils.LocaleSymbols;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private Context context;
    private ShadowAppWidgetManager widgets;
    private int widgetId;

    @Before
    public void setUp() throws Exception {
        // Resets first, so objects cached for an earlier application are not reused by this
        // widget.
        TestSupport.resetStatics();
        context = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(context));
        // Inflates the widget layout for the provider class; the returned id is used for every
        // later view lookup.
        widgetId = widgets.createWidget(CalcFullAppWidget.class, R.layout.view_appwidget_calc_full);
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(Locale.US);
        LocaleSymbols.refreshSymbols();
    }

    private void press(int... ids) {
        for (int id : ids) {
            // The view is fetched again on every press because the widget's view can be replaced
            // by a new inflation. Idling after each click lets that key's update complete before
            // the next key.
            widgets.getViewFor(widgetId).findViewById(id).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String line(int id) {
        return ((TextView) widgets.getViewFor(widgetId).findViewById(id)).getText().toString();
    }

    private String expression() {
        return line(R.id.calc_expression_textview);
    }

    private int historySize() {
        return new CalcHistoryTable(context).getRows().size();
    }

    @Test
    public void keysEditTheGroupedExpressionAndPreviewTheResult() {
        press(R.id.calc_num_1_button, R.id.calc_num_2_button, R.id.calc_num_3_button, R.id.calc_num_4_button,
                R.id.calc_plus_button, R.id.calc_num_6_button);
        // The expression shows grouping, and the result line previews 1234 + 6 = 1240 without
        // pressing equals.
        assertEquals("1,234+6", expression());
        assertEquals("1,240", line(R.id.calc_result_textview));

        // Delete removes the 6, and minus replaces the plus. The leading 00 before 5 leaves just
        // 5, and the second bracket key closes the group. The preview is 1234 − (5.5 × 2) / 4 =
        // 1234 − 2.75 = 1231.25.
        press(R.id.calc_del_button, R.id.calc_minus_button, R.id.calc_bracket_button, R.id.calc_num_00_button,
                R.id.calc_num_5_button, R.id.calc_dot_button, R.id.calc_num_5_button, R.id.calc_multiply_button,
                R.id.calc_num_2_button, R.id.calc_bracket_button, R.id.calc_divide_button, R.id.calc_num_4_button);
        assertEquals("1,234-(5.5*2)/4", expression());
        assertEquals("1,231.25", line(R.id.calc_result_textview));

        press(R.id.calc_clear_button, R.id.calc_num_8_button, R.id.calc_plus_minus_button, R.id.calc_power_button,
                R.id.calc_num_2_button, R.id.calc_percent_button);
        assertEquals("-8^2%", expression());
        // Only the first four characters are compared, so the test does not depend on the result's
        // trailing digits.
        assertEquals("-1.0", line(R.id.calc_result_textview).substring(0, 4));

        // The reciprocal key wraps the number as (1/4), previewed as 0.25.
        press(R.id.calc_clear_button, R.id.calc_num_4_button, R.id.calc_dividex_button);
        assertEquals("(1/4)", expression());
        assertEquals("0.25", line(R.id.calc_result_textview));
    }

    @Test
    public void resultRepeatsTheLastOperationAndIsRecorded() throws Exception {
        // 3 + 25 = 28 replaces the expression and records one history row.
        press(R.id.calc_num_3_button, R.id.calc_plus_button, R.id.calc_num_2_button, R.id.calc_num_5_button, R.id.calc_result_button);
        assertEquals("28", expression());
        assertEquals(1, historySize());

        // A second equals repeats the last operation, 28 + 25 = 53. The newest history row is at
        // index 0.
        press(R.id.calc_result_button);
        assertEquals("53", expression());
        assertEquals("28+25", ((CalcHistoryTable.CalcHistoryRow) new CalcHistoryTable(context).getRows().get(0)).formula);

        // a digit after a result starts a new expression
        press(R.id.calc_num_7_button);
        assertEquals("7", expression());

        // after a restart of the process, an operator continues from the saved result
        press(R.id.calc_multiply_button, R.id.calc_num_5_button, R.id.calc_result_button);
        // Clearing statics stands in for a process restart. "35+2" can only appear if the result
        // 35 from 7 × 5 is kept outside static fields.
        TestSupport.resetStatics();
        press(R.id.calc_plus_button, R.id.calc_num_2_button);
        assertEquals("35+2", expression());
    }

    @Test
    public void keysStillWorkWhenTheLauncherInflatesTheWidgetAgain() {
        press(R.id.calc_num_1_button);
        // Rebuilds the view from the last full update. Pressing 2 still gives "12", so the digit
        // typed earlier is not held only in the discarded view.
        widgets.reconstructWidgetViewAsIfPhoneWasRotated(widgetId);
        press(R.id.calc_num_2_button);
        assertEquals("12", expression());
    }

    @Test
    public void errorsShowAToastAndRecordNothing() {
        press(R.id.calc_num_1_button, R.id.calc_divide_button, R.id.calc_num_0_button, R.id.calc_result_button);
        // Dividing by zero shows the toast and leaves "1/0" in place instead of replacing it.
        assertEquals("Invalid operation (+Infinity)", ShadowToast.getTextOfLatestToast());
        assertEquals("1/0", expression());

        // A dangling power operator gives the wrong-format toast, and neither error adds a history
        // row.
        press(R.id.calc_clear_button, R.id.calc_num_2_button, R.id.calc_power_button, R.id.calc_result_button);
        assertEquals(context.getString(R.string.error_wrong_format), ShadowToast.getTextOfLatestToast());
        assertEquals(0, historySize());
    }

    @Test
    public void configurationChangeReloadsTheSeparators() {
        press(R.id.calc_num_1_button, R.id.calc_num_2_button, R.id.calc_num_3_button, R.id.calc_num_4_button,
                R.id.calc_dot_button, R.id.calc_num_5_button);
        assertEquals("1,234.5", expression());

        // German formatting swaps the separators: dot for grouping, comma for decimals.
        Locale.setDefault(Locale.GERMANY);
        ((Application) context).onConfigurationChanged(new Configuration(context.getResources().getConfiguration()));
        // Idling lets the update triggered by the configuration change redraw the widget before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1.234,5", expression());
    }
}
