/*
 * Robolectric tests for premium handling and start-up bookkeeping against a local stub premium
 * server. A promo code typed in settings is refused, a paid-user check reports refusal, and the
 * application's onCreate passes the device id to Crashlytics and locale facts to Analytics. Each
 * test gets a fresh server on a free port, reached through the premium.server system property, and
 * a fixed ANDROID_ID.
 */
package com.draronix.calculator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import com.draronix.calculator.ui.activity.SettingsActivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.sun.net.httpserver.HttpServer;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import analytics.Analytics;
import app.settings.SettingsFragment;
import calculator.CalculatorDatabaseHelper;
import premium.PremiumServerStub;
import settings.SettingPref;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        TestSupport.resetStatics();
        // Port 0 lets the system pick a free port; the real one is read back for the URL.
        server = PremiumServerStub.start(0);
        System.setProperty("premium.server", "http://127.0.0.1:" + server.getAddress().getPort());
        // A known device id, which the application test expects as the Crashlytics user id.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    }

    @After
    public void stopServer() {
        // Cleared so the next test points at its own server.
        System.clearProperty("premium.server");
        server.stop(0);
    }

    private static String latestMessage() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void promoCodeFromSettingsIsRefused() throws Exception {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SettingsFragment settings = (SettingsFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        settings.onPreferenceClick(settings.findPreference("setting_promo"));
        AlertDialog input = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(input).getView().findFocus()).setText("FREE2026");
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        String notValid = context.getString(R.string.msg_promocode_not_valid);
        // The answer arrives asynchronously from the server, so the looper is idled until the
        // not-valid message shows.
        TestSupport.idleUntil(() -> notValid.equals(latestMessage()));
        assertEquals(notValid, latestMessage());
        assertFalse(SettingPref.isApple(context));
        // A refused code leaves the premium flag off and the promo entry in place.
        assertNotNull(settings.findPreference("setting_promo"));
    }

    @Test
    public void paidUserIsNotVerified() throws Exception {
        CompletableFuture<int[]> reply = new CompletableFuture<>();
        CalculatorDatabaseHelper.getInstance(context).verifyPaidUser((status, verified, state) ->
                reply.complete(new int[]{status, verified ? 1 : 0, state}));
        // The callback gets the stub's REFUSED status, verified as false (0) and a state of -1.
        assertArrayEquals(new int[]{PremiumServerStub.REFUSED, 0, -1}, reply.get(10, TimeUnit.SECONDS));
    }

    @Test
    public void applicationHandsItsUserIdAndPropertiesOn() {
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals("device-1", FirebaseCrashlytics.getInstance().getUserId());
        // Country, language, currency and both separators are expected as a US English setup gives
        // them.
        assertEquals("US", Analytics.getUserProperty("country"));
        assertEquals("en", Analytics.getUserProperty("language"));
        assertEquals("USD", Analytics.getUserProperty("currency"));
        assertEquals(".", Analytics.getUserProperty("decimal_sep"));
        assertEquals(",", Analytics.getUserProperty("Thousand_sep"));
    }
}
