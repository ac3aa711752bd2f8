/*
 * Writes tagged messages to Android's Log at error, info or warning level, but each method returns
 * without output while the enabled flag is false. logException turns an exception, its stack
 * frames and its cause's frames into one error message.
 */
package app.util;

import android.util.Log;

public abstract class Logger {
    private static boolean enabled = false;

    public static void logException(String logTag, Exception e) {
        StringBuilder builder = new StringBuilder();
        builder.append(e.toString());
        builder.append("\n");
        StackTraceElement[] elements = e.getStackTrace();
        for (StackTraceElement stackTraceElement : elements){
            builder.append(stackTraceElement);
            builder.append("\n");
        }
        // Only the direct cause is added, not that cause's own cause.
        Throwable cause = e.getCause();
        if (cause != null) {
            builder.append("Caused by: ");
            builder.append(cause);

            elements = cause.getStackTrace();
            for (StackTraceElement elem : elements) {
                builder.append(elem);
                builder.append("\n");
            }
        }
        logError(logTag, builder.toString());
    }


    /**
     * "" + content turns a null content into the text "null" before it reaches Log.
     */
    public static void logError(String logTag, Object content) {
        if (!enabled)
            return;
        Log.e(logTag, "" + content);
    }

    public static void logInfo(String logTag, Object content) {
        if (!enabled)
            return;
        Log.i(logTag, "" + content);
    }

    public static void logWarning(String logTag, Object content) {
        if (!enabled)
            return;
        Log.w(logTag, "" + content);
    }
}
