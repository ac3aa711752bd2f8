/*
 * Gates Android's log calls, from verbose to error, behind one static flag that stays false until
 * setup() reads the developer preference. Each method checks the flag first, so calls made before
 * setup() print nothing.
 */
package debug;

import android.content.Context;
import android.util.Log;

import settings.SettingPref;

/**
 * Developer log; silent until setup finds the "dev_logging" preference on.
 */
public abstract class DebugLog {
    /**
     * Read by every log method; a change to the preference takes effect only at the next setup().
     */
    private static boolean enabled = false;

    public static void setup(Context context) {
        enabled = SettingPref.isDevLogging(context);
    }

    public static void log(String tag, String message) {
        if (enabled) Log.v(tag, message);
    }

    public static void debug(String tag, String message) {
        if (enabled) Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        if (enabled) Log.i(tag, message);
    }

    public static void warn(String tag, String message) {
        if (enabled) Log.w(tag, message);
    }

    public static void error(String tag, String message) {
        if (enabled) Log.e(tag, message);
    }
}
