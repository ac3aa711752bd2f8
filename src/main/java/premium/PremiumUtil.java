package premium;

import android.content.Context;

import settings.SettingPref;

/**
 * Premium state for the ads: a redeemed promo code sets the flag in SettingPref.
 */
public abstract class PremiumUtil {
    /**
     * Premium rests only on this SettingPref flag; nothing else is checked here.
     */
    public static boolean isPremium(Context context) {
        return SettingPref.isApple(context);
    }

    public static void onInterstitialShown(Context context) {
        SettingPref.setLastIntAdShowTime(context);
    }

    /**
     * A missed interstitial is due again at the next chance.
     */
    public static void onInterstitialMissed(Context context) {
        // Used after a missed show, so the wait before the next interstitial does not start again.
        SettingPref.backdateIntAdShowTime(context);
    }
}
