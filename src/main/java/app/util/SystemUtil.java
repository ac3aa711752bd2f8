/*
 * Reads device and app facts through Locale, TelephonyManager and PackageManager, and vibrates the
 * device. Only vibrate keeps state: the vibrator service is fetched once and kept in a static
 * field for later calls.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import java.util.Currency;
import java.util.Locale;

public abstract class SystemUtil {
    private static Vibrator vibrator;

    public static String getCountry()
    {
        Locale locale = Locale.getDefault();
        return locale.getCountry();
    }

    /**
     * Currency.getInstance throws for a locale whose country is missing or not a supported ISO
     * 3166 code, as with a language-only locale such as "en"; the US dollar is used then.
     */
    public static Currency getCurrency()
    {
        Currency currency;
        try {
            Locale locale = Locale.getDefault();
            currency = Currency.getInstance(locale);
        } catch (IllegalArgumentException e) {
            currency = Currency.getInstance(Locale.US);
        }
        return currency;
    }

    /**
     * Locale.toString form, such as "en_US".
     */
    public static String getLocaleString()
    {
        Locale locale = Locale.getDefault();
        return locale.toString();
    }

    public static String getLanguage()
    {
        Locale locale = Locale.getDefault();
        return locale.getLanguage();
    }

    public static Locale getLocale()
    {
        return Locale.getDefault();
    }

    /**
     * Returns a lower-case two-letter code from the SIM, else from the network unless the phone
     * type is CDMA, else null; any exception, such as a missing telephony service, also gives
     * null.
     */
    public static String getSimCountry(Context context){
        String countryCode = null;
        try{
            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            countryCode = tm.getSimCountryIso();
            if(countryCode!=null&&countryCode.length()==2){
                countryCode = countryCode.toLowerCase(Locale.US);
                return countryCode;
            }

            if(tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA){
                countryCode = tm.getNetworkCountryIso();
                if(countryCode!=null&&countryCode.length()==2){
                    countryCode = countryCode.toLowerCase(Locale.US);
                    return countryCode;
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Formats as versionName(versionCode), for example "1.2.0(12)", or returns "" if this package
     * is not found.
     */
    public static String getAppVersion(Context ctx) {
        String appPackageName = ctx.getPackageName();
        try {
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(appPackageName, 0);
            return pi.versionName + "(" + pi.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Presence is judged by whether getApplicationInfo throws NameNotFoundException.
     */
    public static boolean isAppInstalled(Context ctx, String packageName) {
        Logger.logInfo("BDSystem", "isAppInstalled, packageName: " + packageName);
        PackageManager pm = ctx.getPackageManager();
        boolean installed;
        try {
            pm.getApplicationInfo(packageName, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        Logger.logInfo("BDSystem", "isAppInstalled, installed: " + installed);
        return installed;
    }

    /**
     * The vibrator comes from the first context passed and is reused for later calls; a device
     * without one makes the call a no-op.
     */
    public static void vibrate(Context ctx, long milliSeconds) {
        Logger.logInfo("BDSystem", "vibrate: " + milliSeconds);

        if (vibrator == null) {
            vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
        }
        if (vibrator == null)
            return;

        // When the flag is set, a one-shot effect at default amplitude is used; if that throws,
        // the duration-only call runs instead.
        if (DeviceConfig.isOreoOrLater) {
            try {
                vibrator.vibrate(VibrationEffect.createOneShot(milliSeconds, VibrationEffect.DEFAULT_AMPLITUDE));
            } catch (Exception e) {
                vibrator.vibrate(milliSeconds);
            }
        } else {
            vibrator.vibrate(milliSeconds);
        }
    }

}
