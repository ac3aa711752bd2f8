/*
 * Shows three kinds of dialog: a share recommendation, a rating request and a rotating suggestion
 * for related apps. Each reports its end through an optional OnDismissListener, so a caller can go
 * on once a flow is done. The share and rate dialogs call the listener from every callback.
 * showNewAppPopup calls it through showNewAppDialog's callbacks when a dialog appears, or directly
 * when none does, and never calls it when SettingPref.isApple is true. Preference flags written
 * here record when the user has opted out of a prompt and which app the rotation shows next.
 */
package com.draronix.calculator.utils;

import android.content.Context;

import com.draronix.calculator.R;
import com.bellatia.libjee.ui.DialogUtils;

import debug.DebugLog;
import settings.SettingPref;
import app.util.SystemUtil;

public abstract class FeedbackPopupUtils {

    /**
     * Positive shares a recommendation text with the store link appended, and positive and
     * negative both set the no-more-share flag. Cancel and neutral only dismiss. Every path calls
     * listener.onDismiss when a listener is given.
     */
    public static void showRecommendPopup(final Context context, final OnDismissListener listener) {
        DialogUtils.showMultiButtonDialog(context,
                context.getString(R.string.recommend),
                context.getString(R.string.recommend_desc),
                context.getString(R.string.menu_review),
                context.getString(R.string.menu_later),
                context.getString(R.string.menu_no_more),
                true,
                new DialogUtils.MultiButtonDialogListener() {
                    @Override
                    public void onPositive() {
                        String msg = context.getString(R.string.recommend_content);
                        if (Application.marketType == LocaleSymbols.MarketType.GOOGLEPLAY) {
                            msg = msg + " - https://play.google.com/store/apps/details?id=com.draronix.calculator&referrer=utm_source%3Dappshare";
                        }

                        DialogUtils.shareText(context, context.getString(R.string.recommend), msg);
                        SettingPref.setNoMoreSharePopup(context);

                        if (listener != null) {
                            listener.onDismiss();
                        }
                    }

                    @Override
                    public void onCancelled() {
                        if (listener != null) {
                            listener.onDismiss();
                        }
                    }

                    @Override
                    public void onNegative() {
                        SettingPref.setNoMoreSharePopup(context);

                        if (listener != null) {
                            listener.onDismiss();
                        }
                    }

                    @Override
                    public void onNeutral() {
                        if (listener != null) {
                            listener.onDismiss();
                        }
                    }
                });
    }

    /**
     * Picks the description by app key; a key without a case, such as voice or qrcode, gets the
     * level description. Every outcome schedules the next ad request and notifies the listener,
     * and only positive also opens the store page.
     */
    private static void showNewAppDialog(final Context context, final String nextAppName, final OnDismissListener listener) {
        DebugLog.log("FeedbackPopupUtils", "showNewAppAdsPopup: " + nextAppName);
        int descResId = R.string.developer_new_app_desc_level;
        if (nextAppName.equals("calc")) {
            descResId = R.string.developer_new_app_desc_calc;
        } else if (nextAppName.equals("level")) {
            descResId = R.string.developer_new_app_desc_level;
        } else if (nextAppName.equals("timer")) {
            descResId = R.string.developer_new_app_desc_timer;
        } else if (nextAppName.equals("calculator")) {
            descResId = R.string.developer_new_app_desc_calculator;
        } else if (nextAppName.equals("music")) {
            descResId = R.string.developer_new_app_desc_music;
        }

        DialogUtils.showConfirmDialog(context,
                context.getString(R.string.developer_new_app_title),
                context.getString(descResId),
                context.getString(R.string.menu_review),
                context.getString(android.R.string.cancel),
                false,
                new DialogUtils.ConfirmDialogListener() {
                    @Override
                    public void onPositive() {
                        // Scheduling happens before the store is opened, so it is stored even if
                        // openAppPage throws from its fallback.
                        SettingPref.scheduleNewAppAdsReq(context);
                        Application.openAppPage(context, nextAppName);

                        if (listener != null) {
                            listener.onDismiss();
                        }
                    }

                    @Override
                    public void onCancelled() {
                        SettingPref.scheduleNewAppAdsReq(context);
                        if (listener != null) {
                            listener.onDismiss();
                        }
                    }

                    @Override
                    public void onNegative() {
                        SettingPref.scheduleNewAppAdsReq(context);
                        if (listener != null) {
                            listener.onDismiss();
                        }
                    }
                });
    }

    /**
     * Walks a fixed rotation from the stored name and skips apps that are already installed. It
     * shows a dialog for the first missing one and stores the app after it as the next start. A
     * step that shows a dialog leaves nextAppName unchanged, so the later checks fail and at most
     * one dialog appears per call. Example: stored level, level installed, music missing gives a
     * dialog for music and stores calc.
     */
    public static void showNewAppPopup(final Context context, final OnDismissListener listener) {
        // Timer > Level > Music > Calc > Calculator -> Timer
        if (SettingPref.isApple(context)) {
            // Returns before any check and without calling the listener, so a caller waiting on
            // onDismiss gets no callback in this case.
            return;
        }

        String nextAppName = SettingPref.getNewAppAdsName(context);
        boolean dialogDisplayed = false;
        DebugLog.log("FeedbackPopupUtils", "showNewAppAdsPopup, nextAppName: " + nextAppName);

        if (nextAppName.equals("timer")) {
            if (SystemUtil.isAppInstalled(context, "com.bellatia.timer")) {
                nextAppName = "level";
            } else {
                dialogDisplayed = true;
                showNewAppDialog(context, nextAppName, listener);
                SettingPref.setNewAppAdsName(context, "level");
            }
        }

        if (nextAppName.equals("level")) {
            if (SystemUtil.isAppInstalled(context, "com.bellatia.level")) {
                nextAppName = "music";
            } else {
                dialogDisplayed = true;
                showNewAppDialog(context, nextAppName, listener);
                SettingPref.setNewAppAdsName(context, "music");
            }
        }

        if (nextAppName.equals("music")) {
            if (SystemUtil.isAppInstalled(context, "com.draronix.music")) {
                nextAppName = "calc";
            } else {
                dialogDisplayed = true;
                showNewAppDialog(context, nextAppName, listener);
                SettingPref.setNewAppAdsName(context, "calc");
            }
        }

        if (nextAppName.equals("calc")) {
            if (SystemUtil.isAppInstalled(context, "com.bellatia.calc")) {
                nextAppName = "calculator";
            } else {
                dialogDisplayed = true;
                showNewAppDialog(context, nextAppName, listener);
                SettingPref.setNewAppAdsName(context, "calculator");
            }
        }

        // This step always resets the rotation to timer, whether or not it showed a dialog; with
        // every app installed, a call starting at timer passes through all steps and ends here
        // with no dialog.
        if (nextAppName.equals("calculator")) {
            if (!SystemUtil.isAppInstalled(context, "com.draronix.calculator")) {
                dialogDisplayed = true;
                showNewAppDialog(context, nextAppName, listener);
            }
            SettingPref.setNewAppAdsName(context, "timer");
        }

        // With no dialog shown, no dialog callback will notify the listener, so it is called here.
        // This also covers a stored name outside the five known ones, which matches no step and
        // leaves the preference unchanged.
        if (!dialogDisplayed) {
            if (listener != null) {
                listener.onDismiss();
            }
        }
    }

    /**
     * True when any of these four packages is missing; the music package used in the rotation is
     * not part of this test.
     */
    public static boolean hasMissingApps(final Context context) {
        boolean calcInstalled = SystemUtil.isAppInstalled(context, "com.bellatia.calc");
        boolean timerInstalled = SystemUtil.isAppInstalled(context, "com.bellatia.timer");
        boolean levelInstalled = SystemUtil.isAppInstalled(context, "com.bellatia.level");
        boolean calculatorInstalled = SystemUtil.isAppInstalled(context, "com.draronix.calculator");
        return !calcInstalled || !timerInstalled || !levelInstalled || !calculatorInstalled;
    }

    /**
     * Positive opens the rating page and, like negative, sets the no-more-review flag. Cancel and
     * neutral only dismiss. Unlike the share prompt, this one passes false for the final boolean
     * argument.
     */
    public static void showRatePopup(final Context context, final OnDismissListener listener) {
        DialogUtils.showMultiButtonDialogFull(context,
                context.getString(R.string.title_rate_us_popup),
                context.getString(R.string.msg_rate_us),
                false,
                context.getString(R.string.menu_review),
                context.getString(R.string.menu_later),
                context.getString(R.string.menu_no_more),
                false,
                new DialogUtils.MultiButtonDialogListener() {
                    @Override
                    public void onPositive() {
                        // rateApp runs before the flag is saved, so if its https fallback throws,
                        // the flag stays unset.
                        Application.rateApp(context);
                        SettingPref.setNoMoreReviewPopup(context);
                        if (listener != null) {
                            listener.onDismiss();
                        }
                    }

                    @Override
                    public void onCancelled() {
                        if (listener != null) {
                            listener.onDismiss();
                        }
                    }

                    @Override
                    public void onNegative() {
                        SettingPref.setNoMoreReviewPopup(context);
                        if (listener != null) {
                            listener.onDismiss();
                        }
                    }

                    @Override
                    public void onNeutral() {
                        if (listener != null) {
                            listener.onDismiss();
                        }
                    }
                });
    }

    /**
     * Called when a popup flow ends, either from a dialog callback or directly when no dialog was
     * shown.
     */
    public interface OnDismissListener {
        void onDismiss();
    }
}
