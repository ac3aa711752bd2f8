/*
 * Exercises the calculator's input and settings rules without showing any screen. MultiEditText is
 * driven by feeding it keypad keys one at a time, and NumberHelper is checked on fixed strings and
 * numbers. SettingPref timers and popup conditions are read and written in the default shared
 * preferences of the Robolectric application. Because those preferences persist within a test,
 * each settings test depends on the order of its calls.
 */
package com.draronix.calculator;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

import com.bellatia.libjee.ui.TimePickerEx;
import com.draronix.calculator.ui.control.MultiEditText;
import com.draronix.calculator.ui.view.KeypadView.KeypadKey;

import app.util.DateTime;
import calculator.NumberHelper;
import settings.SettingPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Applies the keys in order, as if each were pressed in turn. Later keys see the text the
     * earlier ones left.
     */
    private static void keys(MultiEditText edit, KeypadKey... keys) {
        for (KeypadKey key : keys) {
            edit.setKey(key);
        }
    }

    @Test
    public void multiEditTextBuildsAndEvaluatesTwoTerms() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MultiEditText edit = new MultiEditText(activity);
        // The raw text keeps the digits ungrouped, while the displayed text groups thousands.
        // getDouble evaluates the pending expression: 1234 + 6 = 1240.
        keys(edit, KeypadKey.NUM1, KeypadKey.NUM2, KeypadKey.NUM3, KeypadKey.NUM4, KeypadKey.PLUS, KeypadKey.NUM6);
        assertEquals("1234+6", edit.getTextWithoutFormat());
        assertEquals("1,234+6", edit.getText().toString());
        assertEquals(1240.0, edit.getDouble(), 0);
        // evaluate reports success and replaces the text with the formatted result.
        assertTrue(edit.evaluate());
        assertEquals("1,240", edit.getText().toString());

        // a new operator after two terms evaluates the first pair
        keys(edit, KeypadKey.MINUS, KeypadKey.NUM4, KeypadKey.NUM0, KeypadKey.MULTIPLY);
        // 1240 − 40 = 1200, then the multiply operator is appended to that result.
        assertEquals("1200*", edit.getTextWithoutFormat());
        keys(edit, KeypadKey.DIVIDE);
        // A second operator in a row replaces the trailing one instead of stacking: "1200*"
        // becomes "1200/".
        assertEquals("1200/", edit.getTextWithoutFormat());

        edit.clear();
        // With a limit of 3 whole digits and 1 decimal, the fourth 9 and the second 5 are ignored,
        // leaving "999.5".
        edit.setDigitLimit(3, 1);
        keys(edit, KeypadKey.NUM9, KeypadKey.NUM9, KeypadKey.NUM9, KeypadKey.NUM9, KeypadKey.DOT, KeypadKey.NUM5, KeypadKey.NUM5);
        assertEquals("999.5", edit.getTextWithoutFormat());
        keys(edit, KeypadKey.PLUSMINUS);
        assertEquals("-999.5", edit.getTextWithoutFormat());

        // the sign of a division by zero stays as it is
        keys(edit, KeypadKey.CLEAR, KeypadKey.NUM1, KeypadKey.DIVIDE, KeypadKey.NUM0, KeypadKey.PLUSMINUS);
        assertEquals("1/0", edit.getTextWithoutFormat());
    }

    @Test
    public void multiEditTextKeepsTheMinusOfANumberUnderOne() {
        MultiEditText edit = new MultiEditText(Robolectric.buildActivity(Activity.class).setup().get());
        // 0.5 becomes -0.5. Adding 2 then gives -0.5 + 2 = 1.5, showing the minus stays with the
        // first term.
        keys(edit, KeypadKey.NUM0, KeypadKey.DOT, KeypadKey.NUM5, KeypadKey.PLUSMINUS);
        assertEquals("-0.5", edit.getTextWithoutFormat());
        keys(edit, KeypadKey.PLUS, KeypadKey.NUM2);
        assertEquals(1.5, edit.getDouble(), 0);
    }

    @Test
    public void numberHelperFormatsAndParses() {
        // formatInput groups thousands and keeps trailing zeros, leaves "-0" as it is, and turns
        // non-numeric input into an empty string.
        assertEquals("1,234.50", NumberHelper.formatInput("1234.50"));
        assertEquals("-0", NumberHelper.formatInput("-0"));
        assertEquals("", NumberHelper.formatInput("12a"));
        // 2.345 rounded to two places gives 2.35.
        assertEquals("2.35", NumberHelper.formatRounded("2.345", 2));
        assertEquals("1,234.5", NumberHelper.formatAuto(1234.5));
        assertEquals("0", NumberHelper.formatAuto(0));
        // formatPlainAuto gives the same digits as formatAuto but without grouping.
        assertEquals("1234.5", NumberHelper.formatPlainAuto(1234.5));
        // Leading zeros are stripped, and empty input becomes "0".
        assertEquals("7.5", NumberHelper.truncateDecimal("007.5"));
        assertEquals("0", NumberHelper.truncateDecimal(""));
        // parseDoubleSafe takes a comma as the decimal mark ("1,5" → 1.5) and gives 0 for null.
        // parseDoubleOrDefault falls back to its default on the grouped "1,234.5".
        assertEquals(1.5, NumberHelper.parseDoubleSafe("1,5"), 0);
        assertEquals(-1, NumberHelper.parseDoubleOrDefault("1,234.5", -1), 0);
        assertEquals(0, NumberHelper.parseDoubleSafe(null), 0);
        // A leading minus counts neither as an inner minus nor as an operator, and a lone "-" does
        // not end with an operator.
        assertFalse(NumberHelper.hasInnerMinus("-5"));
        assertTrue(NumberHelper.hasInnerMinus("-5-3"));
        assertTrue(NumberHelper.containsOperator("5*3"));
        assertFalse(NumberHelper.containsOperator("-5"));
        assertFalse(NumberHelper.endsWithOperator("-"));
        assertTrue(NumberHelper.endsWithOperator("5/"));
    }

    @Test
    public void settingPrefDueTimes() {
        // With no stored time the ad is due. Recording a show makes it not due, and backdating
        // that time makes it due again.
        assertTrue(SettingPref.isIntAdDue(context));
        SettingPref.setLastIntAdShowTime(context);
        assertFalse(SettingPref.isIntAdDue(context));
        SettingPref.backdateIntAdShowTime(context);
        assertTrue(SettingPref.isIntAdDue(context));

        assertTrue(SettingPref.isFinishActionDue(context));
        SettingPref.setLastFinishActionTime(context);
        assertFalse(SettingPref.isFinishActionDue(context));

        // the first check only schedules a request two days ahead
        assertFalse(SettingPref.isTimeToReqNewAppAds(context));
        assertFalse(SettingPref.isTimeToReqNewAppAds(context));
        // Sets the next request time one minute in the past, in DateTime's numeric form, so the
        // next check finds it due.
        SettingPref.setNewAppAdsNextReqTime(context, new DateTime().add(java.util.Calendar.MINUTE, -1).toNumber());
        assertTrue(SettingPref.isTimeToReqNewAppAds(context));
    }

    @Test
    public void settingPrefPopupRules() {
        // The run count is written straight to preferences under "run_count". At 0 no review popup
        // is due; at 2 the review popup is due but the share popup is not.
        assertFalse(SettingPref.shouldShowReviewPopup(context));
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("run_count", 2).commit();
        assertTrue(SettingPref.shouldShowReviewPopup(context));
        assertFalse(SettingPref.shouldShowSharePopup(context));
        SettingPref.setNoMoreReviewPopup(context);
        assertFalse(SettingPref.shouldShowReviewPopup(context));

        // At a run count of 5 both the share and premium popups are due. setApple(true) suppresses
        // premium, and the no-more flag suppresses share.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("run_count", 5).commit();
        assertTrue(SettingPref.shouldShowSharePopup(context));
        assertTrue(SettingPref.shouldShowPremiumPopup(context));
        SettingPref.setApple(context, true);
        assertFalse(SettingPref.shouldShowPremiumPopup(context));
        SettingPref.setNoMoreSharePopup(context);
        assertFalse(SettingPref.shouldShowSharePopup(context));
    }

    @Test
    public void timePickerExSetsAndReads() {
        TimePickerEx picker = new TimePickerEx(Robolectric.buildActivity(Activity.class).setup().get());
        // An afternoon hour checks that the hour round-trips in 24-hour form.
        picker.setHour(13);
        picker.setMinute(45);
        assertEquals(13, picker.getHour());
        assertEquals(45, picker.getMinute());
    }
}
