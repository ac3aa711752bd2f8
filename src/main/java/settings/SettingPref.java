/*
 * Stores and reads the app's settings, timestamps and counters in the default SharedPreferences,
 * one string key per value, through static setters and getters. Several keys are shared.
 * deg_rad_switch feeds both getDegRadSwitch and isDegMode. last_int_ad_show_time is written by
 * setLastIntAdShowTime and backdateIntAdShowTime and read by isIntAdDue. run_count gates every
 * popup check. Most methods do nothing, or return a fixed fallback, when the context is null, and
 * each guarded getter's fallback matches what it reports for an absent key. The time-based methods
 * have no such check and need a non-null context. Every write goes through apply, so it is queued
 * rather than flushed to disk before returning.
 */
package settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.draronix.calculator.utils.Application;
import com.draronix.calculator.utils.LocaleSymbols;

import debug.DebugLog;

import java.math.BigDecimal;
import java.util.Calendar;

import app.util.DateTime;

public abstract class SettingPref {
    /**
     * Stores the string exactly as given. isDegMode treats only an exact "Deg" as degree mode, so
     * any other value, including "deg" in other casing, makes it return false.
     */
    public static void setDegRadSwitch(Context context, String value) {
        if (context == null) {
            return;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("deg_rad_switch", value);
        editor.apply();
    }

    /**
     * Has no null check, so the context must be non-null. It writes a show time slightly more than
     * four hours in the past, so isIntAdDue reports true right away instead of waiting out the
     * full interval.
     */
    public static void backdateIntAdShowTime(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        long currentTime = System.currentTimeMillis();
        // 4 h is 14,400,000 ms, plus 60,000 ms gives 14,460,000 ms. That reads back as 241
        // minutes, one above the 240-minute threshold, so truncation cannot drop it below.
        long ago = 4 * 60 * 60 * 1000 + 60 * 1000;
        editor.putLong("last_int_ad_show_time", currentTime - ago);
        editor.apply();
    }

    public static void setJustCalced(Context context, boolean value) {
        if (context == null) {
            return;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean("is_just_calced", value);
        editor.apply();
    }

    public static void setLastFormula(Context context, String value) {
        if (context == null) {
            return;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("last_formula", value);
        editor.apply();
    }

    /**
     * Stamps the current wall-clock milliseconds, which isFinishActionDue compares against; the
     * context must be non-null.
     */
    public static void setLastFinishActionTime(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putLong("last_finish_action_time", System.currentTimeMillis());
        editor.apply();
    }

    /**
     * Resets the interval that isIntAdDue measures; the context must be non-null.
     */
    public static void setLastIntAdShowTime(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putLong("last_int_ad_show_time", System.currentTimeMillis());
        editor.apply();
    }

    public static void setLastOpAndNum(Context context, String value) {
        if (context == null) {
            return;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("last_op_and_num", value);
        editor.apply();
    }

    /**
     * Reads the count through getRunCount and writes it back plus one. An absent key counts as 0,
     * so the first call stores 1 and the third stores 3.
     */
    public static void increaseRunCount(Context context) {
        if (context == null) {
            return;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt("run_count", getRunCount(context) + 1);
        editor.apply();
    }

    /**
     * Saves the plain decimal form without an exponent, so a value of 1E+3 is stored as "1000". A
     * null value throws, after the context check has passed.
     */
    public static void setMemoryValue(Context context, BigDecimal value) {
        if (context == null) {
            return;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        String str = value.toPlainString();

        editor.putString("memory_value", str);
        editor.apply();
    }

    /**
     * Moves a new DateTime by 2 in the Calendar.DATE field and stores its toNumber() form. The
     * null-context check happens inside setNewAppAdsNextReqTime.
     */
    public static void scheduleNewAppAdsReq(Context context) {
        DateTime nextTime = new DateTime();
        nextTime.add(Calendar.DATE, 2);

        long nextTimeNumber = nextTime.toNumber();
        setNewAppAdsNextReqTime(context, nextTimeNumber);
    }

    /**
     * The stored number must be in DateTime.toNumber() form, because isTimeToReqNewAppAds rebuilds
     * it with new DateTime(long). A stored 0 is read there as never scheduled and triggers a fresh
     * schedule.
     */
    public static void setNewAppAdsNextReqTime(Context context, long time) {
        if (context == null) {
            return;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        String tag = "SettingPref";
        DebugLog.log(tag, "setNewAppAdsNextReqTime: " + time);
        editor.putLong("new_app_ads_next_req_time", time);
        editor.apply();
    }

    public static void setNewAppAdsName(Context context, String value) {
        if (context == null) {
            return;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("new_app_ads_name", value);
        editor.apply();
    }

    /**
     * isApple reads this flag, and a true value blocks shouldShowPremiumPopup.
     */
    public static void setApple(Context context, boolean value) {
        if (context == null) {
            return;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean("apple", value);
        editor.apply();
    }

    /**
     * Only ever writes true, so from then on shouldShowPremiumPopup returns false.
     */
    public static void setNoMorePremiumPopup(Context context) {
        if (context == null) {
            return;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean("no_more_premium_popup", true);
        editor.apply();
    }

    /**
     * Writes true only, after which shouldShowReviewPopup returns false regardless of run count.
     */
    public static void setNoMoreReviewPopup(Context context) {
        if (context == null) {
            return;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean("no_more_review_popup", true);
        editor.apply();
    }

    /**
     * Writes true only, after which shouldShowSharePopup returns false regardless of run count.
     */
    public static void setNoMoreSharePopup(Context context) {
        if (context == null) {
            return;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean("no_more_share_popup", true);
        editor.apply();
    }

    public static String getDegRadSwitch(Context context) {
        if (context == null) {
            return "Deg";
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        return prefs.getString("deg_rad_switch", "Deg");
    }

    public static String getLastFormula(Context context) {
        if (context == null) {
            return "";
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        return prefs.getString("last_formula", "");
    }

    /**
     * Rounds down in two integer divisions: 14,399,999 ms gives 14,399 s, then 239 minutes, which
     * is not yet due. A never-written key defaults to 0, so the difference becomes the whole epoch
     * time in minutes and passes the threshold. A clock set back before the stored time gives a
     * negative result.
     */
    private static int getLastFinishActionTimeDiffInMin(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        long now = System.currentTimeMillis();
        long time = prefs.getLong("last_finish_action_time", 0);
        long secs = (now - time) / 1000;
        int minutes = (int)(secs / 60);

        String tag = "SettingPref";
        DebugLog.log(tag, "getLastFinishActionTimeDiffInMin: " + minutes);
        return minutes;
    }

    /**
     * Same arithmetic as getLastFinishActionTimeDiffInMin, applied to the interstitial ad show
     * time.
     */
    private static int getLastIntAdShowTimeDiffInMin(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        long now = System.currentTimeMillis();
        long time = prefs.getLong("last_int_ad_show_time", 0);
        long secs = (now - time) / 1000;
        int minutes = (int)(secs / 60);

        String tag = "SettingPref";
        DebugLog.log(tag, "getLastIntAdShowTimeDiffInMin: " + minutes);
        return minutes;
    }

    public static String getLastOpAndNum(Context context) {
        if (context == null) {
            return "";
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        return prefs.getString("last_op_and_num", "");
    }

    /**
     * Parses with new BigDecimal, so a stored string that is not a decimal number throws
     * NumberFormatException. Values written by setMemoryValue parse back numerically equal, though
     * the scale can differ: 1E+3 returns as 1000.
     */
    public static BigDecimal getMemoryValue(Context context) {
        if (context == null) {
            return BigDecimal.ZERO;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        String value = prefs.getString("memory_value", "0");
        BigDecimal b = new BigDecimal(value);
        return b;
    }

    public static String getNewAppAdsName(Context context) {
        if (context == null) {
            return "timer";
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        return prefs.getString("new_app_ads_name", "timer");
    }

    public static int getRunCount(Context context) {
        if (context == null) {
            return 0;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        return prefs.getInt("run_count", 0);
    }

    public static boolean isApple(Context context) {
        if (context == null) {
            return false;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        return prefs.getBoolean("apple", false);
    }

    public static boolean isKeypadSlidingHint(Context context) {
        if (context == null) {
            return false;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        return prefs.getBoolean("keypad_sliding_hint", false);
    }

    /**
     * The comparison is case-sensitive against "Deg". A null context or an absent key both yield
     * true, matching the "Deg" default.
     */
    public static boolean isDegMode(Context context) {
        if (context == null) {
            return true;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        String runMode = prefs.getString("deg_rad_switch", "Deg");
        return runMode.equals("Deg");
    }

    public static boolean isDevLogging(Context context) {
        if (context == null) {
            return false;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        return prefs.getBoolean("dev_logging", false);
    }

    public static boolean isJustCalced(Context context) {
        if (context == null) {
            return false;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        return prefs.getBoolean("is_just_calced", false);
    }

    /**
     * Defaults to on, both for a null context and for an absent key.
     */
    public static boolean isKeepLastInputOn(Context context) {
        if (context == null) {
            return true;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        return prefs.getBoolean("setting_keep_last_input_onoff", true);
    }

    /**
     * Due once at least 240 minutes have passed since setLastFinishActionTime; exactly 240 counts.
     * The context must be non-null, since neither this method nor the helper checks it.
     */
    public static boolean isFinishActionDue(Context context) {
        int MIN_FINISH_PERIOD = 4 * 60;
        return getLastFinishActionTimeDiffInMin(context) >= MIN_FINISH_PERIOD;
    }

    /**
     * The first call with no stored time only schedules a request and returns false. A true result
     * can therefore only come on a later call, once the stored time has been reached.
     */
    public static boolean isTimeToReqNewAppAds(Context context) {
        if (context == null) {
            return false;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        long nextTimeNumber = prefs.getLong("new_app_ads_next_req_time", 0);
        boolean isTimeToReq = false;
        // A stored 0 and an absent key look the same here, and both start a new schedule.
        if (nextTimeNumber == 0) {
            scheduleNewAppAdsReq(context);
        } else {
            DateTime now = new DateTime();
            DateTime nextTime = new DateTime(nextTimeNumber);

            String tag = "SettingPref";
            long nowNumber = now.toNumber();
            DebugLog.log(tag, "now: " + nowNumber + ", nextTime: " + nextTime.toNumber());
            // True when the seconds from now to the stored time, as DateTime.secondsBetweenDate
            // reports them, are zero or more.
            isTimeToReq = now.secondsBetweenDate(nextTime) >= 0;
        }

        String tag = "SettingPref";
        DebugLog.log(tag, "isTimeToReqNewAppAds: " + isTimeToReq);
        return isTimeToReq;
    }

    /**
     * Uses the same 240-minute threshold as isFinishActionDue, measured from the ad show time.
     * backdateIntAdShowTime makes it true at once.
     */
    public static boolean isIntAdDue(Context context) {
        int MIN_FINISH_PERIOD = 4 * 60;
        return getLastIntAdShowTimeDiffInMin(context) >= MIN_FINISH_PERIOD;
    }

    public static boolean isKeypadTouchVibrationOn(Context context) {
        if (context == null) {
            return true;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        return prefs.getBoolean("setting_keypad_touch_vibration_onoff", true);
    }

    /**
     * All four conditions must hold: the flag is unset, isApple is false, the run count is 5 or
     * more, and the market type is GOOGLEPLAY. A run count of 4 still returns false.
     */
    public static boolean shouldShowPremiumPopup(Context context) {
        if (context == null) {
            return false;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean supressed = prefs.getBoolean("no_more_premium_popup", false);

        return !supressed
            && SettingPref.isApple(context) == false
            && SettingPref.getRunCount(context) > 4
            && Application.marketType == LocaleSymbols.MarketType.GOOGLEPLAY;
    }

    /**
     * Needs a run count of at least 2 and the suppression flag unset.
     */
    public static boolean shouldShowReviewPopup(Context context) {
        if (context == null) {
            return false;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean supressed = prefs.getBoolean("no_more_review_popup", false);

        return !supressed
            && SettingPref.getRunCount(context) > 1;
    }

    /**
     * Needs a run count of at least 3 and the suppression flag unset.
     */
    public static boolean shouldShowSharePopup(Context context) {
        if (context == null) {
            return false;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean supressed = prefs.getBoolean("no_more_share_popup", false);

        return !supressed
            && SettingPref.getRunCount(context) > 2;
    }

    /**
     * Needs a run count of at least 4 while req_volunteer_translation is false or absent.
     */
    public static boolean shouldRequestVolunteerTranslation(Context context) {
        if (context == null) {
            return false;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean requested = prefs.getBoolean("req_volunteer_translation", false);

        return !requested
            && SettingPref.getRunCount(context) > 3;
    }

    /**
     * Sets the hint flag to true; until then isKeypadSlidingHint returns false.
     */
    public static void setKeypadSlidingHint(Context context) {
        if (context == null) {
            return;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean("keypad_sliding_hint", true);
        editor.apply();
    }
}
