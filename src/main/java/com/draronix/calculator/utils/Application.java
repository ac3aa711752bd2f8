/*
 * Application subclass that installs MultiDex, sets crash-reporting and analytics user properties
 * at start, and refreshes locale symbols and home-screen widgets when the configuration changes.
 * Its static helpers open store pages for related apps or for rating this app. They first try a
 * market: URI and fall back to the https store page when no activity handles it. isNewUser stays
 * null until onCreate sets it from the stored run count.
 */
package com.draronix.calculator.utils;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;

import androidx.multidex.MultiDex;

import com.draronix.calculator.ui.appwidget.CalcFullAppWidget;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.bellatia.libjee.utils.PApplication;

import analytics.Analytics;
import debug.DebugLog;
import calculator.NumberHelper;
import app.util.DeviceConfig;
import app.util.SystemUtil;
import settings.SettingPref;

public class Application extends PApplication {

    /**
     * Fixed to GOOGLEPLAY, so the store-link branches in openAppPage and rateApp and the
     * share-link branch in FeedbackPopupUtils are always taken.
     */
    public static final LocaleSymbols.MarketType marketType = LocaleSymbols.MarketType.GOOGLEPLAY;

    public static int lastVersion = -1;
    /**
     * Boxed so it can stay null until onCreate sets it.
     */
    public static Boolean isNewUser = null;
    public static boolean isForeground = false;

    public static boolean isPremium = false;

    private static FirebaseAnalytics analytics;

    /**
     * Maps a short app key to a store details URI. An unrecognised key leaves url null, and the
     * method returns without opening anything. app must be non-null because it is compared with
     * equals.
     */
    public static void openAppPage(Context context, String app) {
        String url = null;
        if (marketType == LocaleSymbols.MarketType.GOOGLEPLAY) {
            if (app.equals("calc")) {
                url = "market://details?id=com.bellatia.calc&referrer=utm_source%3Dcalculator";
            } else if (app.equals("level")) {
                url = "market://details?id=com.bellatia.level&referrer=utm_source%3Dcalculator";
            } else if (app.equals("green")) {
                url = "market://details?id=com.bellatia.green&referrer=utm_source%3Dcalculator";
            } else if (app.equals("calculator")) {
                url = "market://details?id=com.draronix.calculator&referrer=utm_source%3Dcalculator";
            } else if (app.equals("music")) {
                url = "market://details?id=com.draronix.music&referrer=utm_source%3Dcalculator";
            } else if (app.equals("timer")) {
                url = "market://details?id=com.bellatia.timer&referrer=utm_source%3Dcalculator";
            } else if (app.equals("voice")) {
                url = "market://details?id=com.draronix.voice&referrer=utm_source%3Dcalculator";
            } else if (app.equals("qrcode")) {
                url = "market://details?id=com.draronix.qrcode&referrer=utm_source%3Dcalculator";
            }
        }
        if (url == null) {
            return;
        }

        // market: URIs need an installed store app; when none handles the intent, the catch
        // rebuilds the same listing as an https page. The fallback call sits outside the try, so
        // if nothing handles it either, its ActivityNotFoundException reaches the caller.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (app.equals("calc")) {
                url = "https://play.google.com/store/apps/details?id=com.bellatia.calc&referrer=utm_source%3Dcalculator";
            } else if (app.equals("level")) {
                url = "https://play.google.com/store/apps/details?id=com.bellatia.level&referrer=utm_source%3Dcalculator";
            } else if (app.equals("green")) {
                url = "https://play.google.com/store/apps/details?id=com.bellatia.green&referrer=utm_source%3Dcalculator";
            } else if (app.equals("calculator")) {
                url = "https://play.google.com/store/apps/details?id=com.draronix.calculator&referrer=utm_source%3Dcalculator";
            } else if (app.equals("music")) {
                url = "https://play.google.com/store/apps/details?id=com.draronix.music&referrer=utm_source%3Dcalculator";
            } else if (app.equals("timer")) {
                url = "https://play.google.com/store/apps/details?id=com.bellatia.timer&referrer=utm_source%3Dcalculator";
            } else if (app.equals("voice")) {
                url = "https://play.google.com/store/apps/details?id=com.draronix.voice&referrer=utm_source%3Dcalculator";
            } else if (app.equals("qrcode")) {
                url = "https://play.google.com/store/apps/details?id=com.draronix.qrcode&referrer=utm_source%3Dcalculator";
            }
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    /**
     * Unlike the other store helpers, this has no https fallback: if no activity handles the link,
     * nothing happens. The request code is passed back unchanged to the activity's
     * onActivityResult.
     */
    public static void openDeveloperPage(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/dev?id=DEVELOPER_ID"));
        try {
            activity.startActivityForResult(intent, 1004);
        } catch (ActivityNotFoundException e) {
            // ignored
        }
    }

    /**
     * Follows the same market-then-https pattern as openAppPage, fixed to this app's listing with
     * a rating referrer.
     */
    public static void rateApp(Context context) {
        String url = null;
        if (marketType == LocaleSymbols.MarketType.GOOGLEPLAY) {
            url = "market://details?id=com.draronix.calculator&referrer=utm_source%3Drateus";
        }
        if (url == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "https://play.google.com/store/apps/details?id=com.draronix.calculator&referrer=utm_source%3Drateus")));
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install belongs in attachBaseContext so that classes in secondary dex files can
        // be loaded during the rest of startup.
        MultiDex.install(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        DebugLog.log("Application", "onConfigurationChanged: " + newConfig.orientation);
        // Refreshed first so LocaleSymbols already holds the new locale's separators when the
        // widget update goes out.
        LocaleSymbols.refreshSymbols();
        // The intent targets CalcFullAppWidget explicitly and carries all its current ids, plus a
        // conf_changed flag that marks the update as caused by a configuration change.
        Intent updateIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE,
                null, this, CalcFullAppWidget.class);
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(this);
        int[] ids = widgetManager.getAppWidgetIds(new ComponentName(this, CalcFullAppWidget.class));
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        updateIntent.putExtra("conf_changed", true);
        sendBroadcast(updateIntent);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Crashlytics
        FirebaseCrashlytics.getInstance().setUserId(DeviceConfig.getDeviceId(this));

        // Stats
        Analytics.setUserProperty("country", SystemUtil.getCountry());
        Analytics.setUserProperty("language", SystemUtil.getLanguage());
        Analytics.setUserProperty("currency", SystemUtil.getCurrency().getCurrencyCode());
        Analytics.setUserProperty("decimal_sep", NumberHelper.getDecimalSeparator());
        Analytics.setUserProperty("Thousand_sep", NumberHelper.getGroupingSeparator());

        analytics = FirebaseAnalytics.getInstance(this);

        // True only when the stored run count is 0.
        isNewUser = SettingPref.getRunCount(getApplicationContext()) == 0;
        // DebugLog is set up before the first log call in onCreate.
        DebugLog.setup(getApplicationContext());
        DebugLog.log("Application", "onCreate");
    }
}
