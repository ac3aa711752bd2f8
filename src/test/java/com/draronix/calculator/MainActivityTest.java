/*
 * Robolectric tests that drive the real MainActivity through its keys and menus. They type
 * expressions and check the live result, the history list, scientific and memory keys, the house
 * ad and interstitial, the landscape layout, start-up popups and the settings entries. Each test
 * starts the activity itself after TestSupport.resetStatics(), clicks views found by id, and idles
 * the main looper where work is posted.
 */
package com.draronix.calculator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draronix.calculator.db.CalcHistoryTable;
import com.draronix.calculator.ui.activity.AdBaseActivity;
import com.draronix.calculator.ui.activity.MainActivity;
import com.draronix.calculator.ui.activity.SettingsActivity;
import com.draronix.calculator.utils.Application;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.lang.reflect.Field;

import app.settings.SettingsFragment;
import settings.SettingPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
    }

    /**
     * Builds the activity through create, start and resume, then idles the main looper so work
     * posted during start-up, such as popups, has run before the test looks.
     */
    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void press(int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Measures and lays out the history list by hand so that its row views exist.
     */
    private RecyclerView historyList() {
        RecyclerView list = activity.findViewById(R.id.history_recyclerview);
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 800);
        return list;
    }

    @Test
    public void calculationShowsItsResultAndLandsInHistory() {
        start();
        press(R.id.calc_num_1_button, R.id.calc_num_2_button, R.id.calc_multiply_button, R.id.calc_num_3_button);
        assertEquals("12*3", text(R.id.expression_edittext));
        // The result line updates while typing, before the result key is pressed.
        assertEquals("36", text(R.id.result_textview));
        press(R.id.calc_result_button);
        // The result key puts 36 into the expression and stores "12*3" in history.
        assertEquals("36", text(R.id.expression_edittext));
        assertEquals(1, historyList().getChildCount());
        assertEquals("12*3", ((CalcHistoryTable.CalcHistoryRow) CalcHistoryTable.getInstance(activity).getRows().get(0)).formula);
        press(R.id.calc_result_button);
        // Pressing result again repeats the last operation on the value: 36 * 3 = 108.
        assertEquals("108", text(R.id.expression_edittext));

        // a separator typed before any digit stays in the editor
        ((TextView) activity.findViewById(R.id.expression_edittext)).setText("2*.");
        assertEquals("2*.", text(R.id.expression_edittext));
    }

    @Test
    public void scientificKeysAndMemory() {
        start();
        // sin 30 gives 0.5, so angles start out in degrees.
        press(R.id.calc_sin_button, R.id.calc_num_3_button, R.id.calc_num_0_button, R.id.calc_result_button);
        assertEquals("0.5", text(R.id.expression_edittext));

        press(R.id.calc_degrad_button, R.id.calc_clear_button, R.id.calc_pi_button, R.id.calc_divide_button, R.id.calc_num_2_button);
        // After the switch to radians the key shows "Deg", the mode it would switch back to.
        assertEquals("Deg", text(R.id.calc_degrad_button));
        press(R.id.calc_bracket_button, R.id.calc_arcsin_button, R.id.calc_num_1_button);
        // The bracket key after a number opens "(", and the brackets are left unclosed.
        assertEquals("π/2(sin⁻¹(1", text(R.id.expression_edittext));
        // Unclosed brackets are still evaluated, with juxtaposition as multiplication: π/2 ×
        // sin⁻¹(1) = π/2 × π/2 = π²/4 ≈ 2.4674011002723 in radians.
        assertEquals("2.4674011002723", text(R.id.result_textview).substring(0, 15));

        press(R.id.calc_clear_button, R.id.calc_num_4_button, R.id.calc_fact_button, R.id.calc_plus_button,
                R.id.calc_root_button, R.id.calc_num_9_button);
        // 4! + √9 = 24 + 3 = 27.
        assertEquals("27", text(R.id.result_textview));
        press(R.id.calc_mplus_button, R.id.calc_mplus_button, R.id.calc_clear_button, R.id.calc_num_1_button,
                R.id.calc_plus_button, R.id.calc_mr_button);
        // Two M+ presses add 27 twice, so MR inserts 54.
        assertEquals("1+54", text(R.id.expression_edittext));
        press(R.id.calc_mc_button, R.id.calc_mr_button);
        // After MC the memory is 0, and MR appends "0" to the expression.
        assertEquals("1+540", text(R.id.expression_edittext));
    }

    @Test
    public void constantEEndsItsToken() {
        start();
        press(R.id.calc_e_button, R.id.calc_pi_button);
        // e followed by π multiplies: 2.71828… × 3.14159… ≈ 8.5397342226.
        assertEquals("8.5397342226", text(R.id.result_textview).substring(0, 12));
        press(R.id.calc_clear_button, R.id.calc_e_button, R.id.calc_sin_button, R.id.calc_num_3_button, R.id.calc_num_0_button, R.id.calc_result_button);
        // e then sin30 reads as e × 0.5 ≈ 1.3591409142, so the e key does not run on into the next
        // token.
        assertEquals("1.3591409142", text(R.id.expression_edittext).substring(0, 12));
    }

    @Test
    public void tappedHistoryRowGoesIntoTheExpression() {
        start();
        press(R.id.calc_num_7_button, R.id.calc_divide_button, R.id.calc_num_2_button, R.id.calc_result_button,
                R.id.calc_num_1_button, R.id.calc_plus_button);
        historyList().getChildAt(0).performClick();
        // The digit typed after a result starts a new expression, "1+", and the tapped row appends
        // its result 3.5, giving 1 + 3.5 = 4.5.
        assertEquals("1+3.5", text(R.id.expression_edittext));
        assertEquals("4.5", text(R.id.result_textview));
    }

    @Test
    public void houseAdShowsInTheAdLayout() throws Exception {
        start();
        ViewGroup adLayout = activity.findViewById(R.id.ad_layout);
        assertEquals(View.VISIBLE, adLayout.getVisibility());
        // The house ad is a NativeAdView placed first in the ad layout, with a non-empty headline
        // and the backup call-to-action text.
        NativeAdView banner = (NativeAdView) adLayout.getChildAt(0);
        assertTrue(((TextView) banner.findViewById(R.id.ad_headline)).getText().length() > 0);
        assertEquals(activity.getString(R.string.backup_ad_action), ((TextView) banner.findViewById(R.id.ad_call_to_action)).getText().toString());

        // settings answer 3001 after a promo code made the app premium
        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        SettingPref.setApple(activity, true);
        // Setting the premium flag before the settings result arrives lets the activity hide the
        // ad layout when it handles that result.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), 3001, null);
        assertEquals(View.GONE, adLayout.getVisibility());

        // each house ad's app has a store page, the QR code reader's too
        Application.openAppPage(activity, "qrcode");
        // The page opens through a market: URI carrying the package and an encoded utm_source
        // referrer.
        assertEquals("market://details?id=com.draronix.qrcode&referrer=utm_source%3Dcalculator", shadowOf(activity).getNextStartedActivity().getDataString());

        // an interstitial that was shown is used up, so the next chance loads a new one
        int[] shown = {0};
        // Puts a stub ad into AdBaseActivity's private field by reflection; show() only counts,
        // and the content callback is ignored.
        Field ad = AdBaseActivity.class.getDeclaredField("interstitialAd");
        ad.setAccessible(true);
        ad.set(activity, new InterstitialAd() {
            public void setFullScreenContentCallback(FullScreenContentCallback callback) {}
            public void show(Activity shownOn) { shown[0]++; }
        });
        activity.onBackPressed();
        // Backdating makes an interstitial due at the next chance, so only the shown ad being used
        // up can hold back the second back press.
        SettingPref.backdateIntAdShowTime(activity);
        activity.onBackPressed();
        assertEquals(1, shown[0]);
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeUsesTheFullKeypad() {
        start();
        press(R.id.calc_num_2_button, R.id.calc_power_button, R.id.calc_num_1_button, R.id.calc_num_0_button);
        // The power key comes from the landscape keypad, 2^10 = 1024, and the main keypad view is
        // absent there.
        assertEquals("1024", text(R.id.result_textview));
        assertNull(activity.findViewById(R.id.keypad_main));
    }

    private String popupMessage() {
        // String.valueOf turns a missing message into the text "null" instead of throwing.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void startsAreCountedAndOpenOnePopupAtATime() {
        // a recreation with a saved state, as on rotation, is no new start
        Robolectric.buildActivity(MainActivity.class).setup().recreate();
        // Neither the first creation nor the recreation shows a popup.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        start();
        // The next start shows the rate-us popup alone.
        assertEquals(activity.getString(R.string.msg_rate_us), popupMessage());
        assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        start();
        // After that popup is declined, the following start shows the recommendation, two dialogs
        // in all, one per start.
        assertEquals(activity.getString(R.string.recommend_desc), popupMessage());
        assertEquals(2, ShadowAlertDialog.getShownDialogs().size());
    }

    /**
     * Calls the preference's click listener directly, as a tap would, then idles so that the
     * dialogs and intents it posts appear.
     */
    private void clickSetting(SettingsFragment settings, String key) {
        Preference preference = settings.findPreference(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsEntriesDoTheirJobs() {
        start();
        // Makes one history row, so deleting all history has something to remove.
        press(R.id.calc_num_1_button, R.id.calc_plus_button, R.id.calc_num_1_button, R.id.calc_result_button);
        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), opened.getComponent().getClassName());

        // Builds the settings screen from the intent MainActivity started; its SettingsFragment
        // sits in android.R.id.content.
        SettingsActivity settingsActivity = Robolectric.buildActivity(SettingsActivity.class, opened).setup().get();
        SettingsFragment settings = (SettingsFragment) settingsActivity.getFragmentManager().findFragmentById(android.R.id.content);
        assertEquals("1.0(1)", settings.findPreference("setting_version").getSummary().toString());

        clickSetting(settings, "setting_delete_all_history");
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, new CalcHistoryTable(settingsActivity).getRows().size());

        clickSetting(settings, "setting_rate");
        assertEquals("market://details?id=com.draronix.calculator&referrer=utm_source%3Drateus",
                shadowOf(settingsActivity).getNextStartedActivity().getDataString());
        clickSetting(settings, "setting_more_apps");
        assertTrue(shadowOf(settingsActivity).getNextStartedActivity().getDataString().startsWith("http://play.google.com/store/apps/dev"));
        clickSetting(settings, "setting_send_feedback");
        Intent chooser = shadowOf(settingsActivity).getNextStartedActivity();
        // Feedback goes through a chooser whose inner intent has the email type message/rfc822.
        assertEquals("message/rfc822", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        clickSetting(settings, "setting_open_source_licenses");
        assertEquals(activity.getString(R.string.open_source_licenses), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
