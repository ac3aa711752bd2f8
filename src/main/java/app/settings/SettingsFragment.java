/*
 * Builds the settings screen from the pref_settings XML and handles clicks on its entries in one
 * listener that branches on the preference key. The actions are: deleting all calculation history
 * after confirmation, rating, opening the developer page, composing a feedback email with device
 * details, showing a licenses page, and entering a promo code. Promo redemption and a hidden menu
 * reached by tapping the version entry call the database helper with callbacks and post their UI
 * updates through mHandler. Both change SettingPref.setApple, set activity result 3001 and remove
 * or re-add the "setting_promo" entry in "app_info_category", which onCreate shows or hides from
 * that flag.
 */
package app.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.draronix.calculator.R;
import com.draronix.calculator.db.CalcHistoryTable;
import com.draronix.calculator.utils.Application;
import com.bellatia.libjee.ui.DialogUtils;

import java.util.Locale;

import app.util.DateTime;
import app.util.DeviceConfig;
import app.util.SystemUtil;
import calculator.CalculatorDatabaseHelper;
import premium.PremiumApi;
import settings.SettingPref;

public class SettingsFragment extends PreferenceFragment implements
        Preference.OnPreferenceClickListener {

    /**
     * Made with the no-argument constructor, so it runs posted work on the looper of the thread
     * that creates the fragment, whichever thread the callbacks below are invoked on.
     */
    private Handler mHandler = new Handler();

    /**
     * Counts taps on the version entry for the life of this fragment instance; it is not saved and
     * is reset only when the developer dialog opens.
     */
    private int mVersionTapCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load the settings from an XML resource
        addPreferencesFromResource(R.xml.pref_settings);

        // findPreference returns null for a key absent from pref_settings, which would throw here,
        // so every key used in this method must exist in the XML.
        findPreference("setting_delete_all_history").setOnPreferenceClickListener(this);
        findPreference("setting_rate").setOnPreferenceClickListener(this);
        findPreference("setting_more_apps").setOnPreferenceClickListener(this);
        findPreference("setting_send_feedback").setOnPreferenceClickListener(this);
        // When SettingPref.isApple is true, the promo entry is removed and gets no listener; the
        // version-tap menu and applyPromoCode later re-add or remove it.
        if (SettingPref.isApple(getActivity().getApplicationContext())) {
            PreferenceCategory prefCategory = (PreferenceCategory) findPreference("app_info_category");
            prefCategory.removePreference(findPreference("setting_promo"));
        } else {
            findPreference("setting_promo").setOnPreferenceClickListener(this);
        }
        findPreference("setting_open_source_licenses").setOnPreferenceClickListener(this);
        findPreference("setting_version").setSummary(SystemUtil.getAppVersion(getActivity().getApplicationContext()));
        findPreference("setting_version").setOnPreferenceClickListener(this);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {

        final Activity activity = getActivity();
        final Context context = activity.getApplicationContext();
        String key = preference.getKey();

        // Dispatch is by key. A preference without a key would make key null and throw here.
        if (key.equals("setting_delete_all_history")) {
            // The table is looked up before the dialog so the positive callback can use it; rows
            // are deleted only on confirmation, and cancel or dismiss does nothing.
            final CalcHistoryTable historyTable = CalcHistoryTable.getInstance(context);
            DialogUtils.showConfirmDialogById(activity, R.string.menu_delete_all_calc_history, R.string.msg_sure_delete,
                    android.R.string.ok, android.R.string.cancel, true, new DialogUtils.ConfirmDialogListener() {
                        @Override
                        public void onPositive() {
                            historyTable.deleteAllRows(context);
                        }

                        @Override
                        public void onNegative() { }

                        @Override
                        public void onCancelled() { }
                    });
        } else if (key.equals("setting_rate")) {
            // The review popup is turned off before the rating page opens.
            SettingPref.setNoMoreReviewPopup(context);
            Application.rateApp(activity);
        } else if (key.equals("setting_more_apps")) {
            Application.openDeveloperPage(activity);
        } else if (key.equals("setting_send_feedback")) {
            String appName = getString(R.string.app_name);
            String appVersion = SystemUtil.getAppVersion(context);
            String model = Build.MODEL;
            String os = Build.VERSION.RELEASE;
            String lang = SystemUtil.getLocaleString();
            // country holds the default locale's display language and is appended to the Language
            // line, while the Country line takes the SIM country.
            String country = Locale.getDefault().getDisplayLanguage();
            String simCountry = SystemUtil.getSimCountry(context);
            String deviceId = DeviceConfig.getDeviceId(context);
            String email = "feedback@calculator.example";
            // The subject carries the app name and locale string; the body lists app, device and
            // locale details and ends with a prompt for the user's message.
            DialogUtils.sendEmail(activity, null, email,
                    "[User feedback] Calculator(" + appName + "), " + lang,
                    "App name: " + appName + "(Calculator)"
                            + "\nApp version: " + appVersion
                            + "\nLanguage: " + lang + ", " + country
                            + "\nCountry: " + simCountry
                            + "\nModel: " + model
                            + "\nOS version: " + os
                            + "\nDevice ID: " + deviceId
                            + "\n\nLeave your message in here:\n");
        } else if (key.equals("setting_promo")) {
            DialogUtils.showInputDialog(activity, getString(R.string.input_promo_code),
                    null, null, getString(R.string.menu_promocode), 20,
                    getString(android.R.string.ok), getString(android.R.string.cancel),
                    true, new DialogUtils.InputDialogListener() {
                        @Override
                        public void onTextEntered(String text) {
                            // Null or empty input is ignored without a message; other text goes
                            // straight to applyPromoCode with the activity as context.
                            if (text == null || text.length() == 0) {
                                return;
                            }

                            applyPromoCode(activity, text);
                        }

                        @Override
                        public void onCancelled() { }
                    });
        } else if (key.equals("setting_open_source_licenses")) {
            // The licenses page loads into a WebView that fills its parent and is shown in a
            // dialog, with the alert theme only when DeviceConfig.useAlertDialogTheme is set.
            WebView view = new WebView(getActivity());
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            view.loadUrl("https://www.calculator.example/app/popup/calculator_open_source_licenses.html");
            DialogUtils.showViewDialog(getActivity(), DeviceConfig.useAlertDialogTheme ? android.R.style.Theme_DeviceDefault_Light_Dialog_Alert : null,
                    getString(R.string.open_source_licenses), view, getString(android.R.string.ok),
                    null, true, null);
        } else if (key.equals("setting_version")) {
            // Example: taps one to nine only count. The tenth reaches 10 and, if isApple holds,
            // opens the developer dialog and resets the count. If it does not hold, the count
            // stays at 10 or more, so each further tap checks again.
            mVersionTapCount ++;
            if (mVersionTapCount >= 10) {
                if (SettingPref.isApple(context)) {
                    mVersionTapCount = 0;
                    DialogUtils.showConfirmDialog(activity, "Developer menu", "Delete premium version?",
                            getString(android.R.string.ok), getString(android.R.string.cancel), false,
                            new DialogUtils.ConfirmDialogListener() {
                                @Override
                                public void onPositive() {
                                    // delete paid user
                                    CalculatorDatabaseHelper.getInstance(context).updatePaidUser(DeviceConfig.getDeviceId(context), null, -1,
                                            new PremiumApi.UpdatePaidCallback() {
                                                @Override
                                                public void onUpdated(final int response) {
                                                    // Posting to mHandler makes the preference and
                                                    // activity changes below run on the handler's
                                                    // thread.
                                                    mHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            SettingPref.setApple(context, false);
                                                            // The same result code 3001 is set in
                                                            // applyPromoCode, so the calling activity sees one
                                                            // code whenever the isApple flag changes.
                                                            getActivity().setResult(3001);

                                                            Toast.makeText(activity, "response: " + response, Toast.LENGTH_SHORT).show();
                                                            // Rebuilds the promo entry that onCreate removed,
                                                            // with order 3 and this fragment as its listener, so
                                                            // it works again without reopening the screen.
                                                            Preference promoPref = new Preference(getActivity());
                                                            promoPref.setKey("setting_promo");
                                                            promoPref.setTitle(R.string.menu_promocode);
                                                            promoPref.setOrder(3);
                                                            promoPref.setOnPreferenceClickListener(SettingsFragment.this);

                                                            PreferenceCategory prefCategory = (PreferenceCategory) findPreference("app_info_category");
                                                            prefCategory.addPreference(promoPref);
                                                        }
                                                    });
                                                }
                                            });
                                }

                                @Override
                                public void onNegative() {
                                }

                                @Override
                                public void onCancelled() { }
                            });
                }
            }
        }

        // Returning false leaves every click unconsumed, so the framework may still apply its
        // default handling for the preference.
        return false;
    }

    /**
     * Shows a progress dialog, then verifies the code; one second after the result, the progress
     * dialog is dismissed and either the purchase is recorded or an error is shown. context must
     * be able to show dialogs, because both the progress and message dialogs use it directly.
     */
    public void applyPromoCode(final Context context, final String code) {
        DialogUtils.showProgressDialog(context, null,
                context.getApplicationContext().getString(R.string.msg_verify_promocode),
                true, true, null);
        CalculatorDatabaseHelper.getInstance(context).verifyPromoCode(code, new PremiumApi.PromoCallback() {
            @Override
            public void onPromoResult(final int response, final boolean success, final String promoCode, final String redeemedMsg) {
                // The 1000 ms delay keeps the progress dialog visible for one more second after
                // the result arrives.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.dismissProgressDialog();
                        if (success) {
                            // The purchase is stored under "promo_" followed by the returned
                            // promoCode, with the current local time in seconds and the value 3.
                            CalculatorDatabaseHelper.getInstance(context).addPaidUser(DeviceConfig.getDeviceId(context), null, null, "promo_" + promoCode, DateTime.getLocalSeconds(), 3,
                                    new PremiumApi.AddPaidCallback() {
                                        @Override
                                        public void onAdded(int response) {
                                            // UI changes wait until addPaidUser reports back and
                                            // then run through mHandler, removing the promo entry
                                            // and setting the isApple flag to true.
                                            mHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    getActivity().setResult(3001);
                                                    PreferenceCategory prefCategory = (PreferenceCategory) findPreference("app_info_category");
                                                    prefCategory.removePreference(findPreference("setting_promo"));

                                                    SettingPref.setApple(context, true);

                                                    String release = "";
                                                    // A non-empty redeemedMsg from the verify callback
                                                    // is shown as is; if it is null or empty,
                                                    // msg_promocode_valid is shown instead.
                                                    if (redeemedMsg != null && redeemedMsg.length() > 0) {
                                                        release = redeemedMsg;
                                                    } else {
                                                        release = context.getApplicationContext().getString(R.string.msg_promocode_valid);
                                                    }
                                                    DialogUtils.showMessageDialog(context, context.getApplicationContext().getString(R.string.buy_no_ads_title),
                                                            release, context.getApplicationContext().getString(android.R.string.ok),
                                                            true, null);
                                                }
                                            });
                                        }
                                    });
                        } else {
                            String msg = "";
                            // Responses 40000, 40001 and 40002 select the not-valid, already-used
                            // and promo-ended strings. Any other failure code leaves msg empty,
                            // and the dialog still opens with no message text.
                            if (response == 40000) {
                                msg = context.getApplicationContext().getString(R.string.msg_promocode_not_valid);
                            } else if (response == 40001) {
                                msg = context.getApplicationContext().getString(R.string.msg_promocode_already_used);
                            } else if (response == 40002) {
                                msg = context.getApplicationContext().getString(R.string.msg_promocode_promo_end);
                            }

                            DialogUtils.showMessageDialog(context, context.getApplicationContext().getString(R.string.buy_no_ads_title),
                                    msg, context.getApplicationContext().getString(android.R.string.ok), true, null);
                        }
                    }
                }, 1000);
            }
        });
    }
}
