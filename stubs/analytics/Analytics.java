/* Stand-in for the app's analytics service, which is not served here: it keeps the user properties it is handed and sends nothing. */
package analytics;

import java.util.HashMap;
import java.util.Map;

public abstract class Analytics {
    private static final Map<String, String> userProperties = new HashMap<>();

    public static void setUserProperty(String name, String value) {
        userProperties.put(name, value);
    }

    public static String getUserProperty(String name) {
        return userProperties.get(name);
    }
}
