package app.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.Collections;
import java.util.List;

/**
 * Platform level flags and device helpers.
 */
public abstract class DeviceConfig {
    public static final boolean isHoneycombOrLater = Build.VERSION.SDK_INT >= 11;
    public static final boolean isMarshmallowOrLater = Build.VERSION.SDK_INT >= 23;
    public static final boolean isImmutableFlagSupported = Build.VERSION.SDK_INT >= 23;
    public static final boolean isOreoOrLater = Build.VERSION.SDK_INT >= 26;
    public static final boolean isWidgetOptionsSupported = Build.VERSION.SDK_INT >= 16;
    public static final boolean useAlertDialogTheme = Build.VERSION.SDK_INT >= 21;
    /**
     * The app's own keypads replace the soft keyboard.
     */
    public static final boolean useCustomKeypad = true;

    public static float getDensityScale() {
        return Resources.getSystem().getDisplayMetrics().density;
    }

    public static float dpToPx(float dp) {
        return dp * getDensityScale();
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The value of the named static field of an R class such as R.string, or 0 when there is none.
     */
    public static int getResId(String name, Class<?> resClass) {
        try {
            return resClass.getField(name).getInt(null);
        } catch (ReflectiveOperationException e) {
            return 0;
        }
    }

    /**
     * No device is registered to receive test ads.
     */
    public static List<String> getTestDeviceIds() {
        return Collections.emptyList();
    }

    public static void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
