package sdk;

import kotlin.internal.jdk7.JDK7PlatformImplementations;
import kotlin.random.Random;
import kotlin.random.jdk8.PlatformThreadLocalRandom;

public class ApiGatedFactory extends JDK7PlatformImplementations {
    // Reads Build.VERSION.SDK_INT by reflection; null when it is unavailable or not positive.
    private static final class SdkVersion {
        public static final SdkVersion instance = new SdkVersion();
        public static final Integer sdkInt;

        static {
            Integer value = null;
            try {
                // Looked up by reflection, so a missing Build class or field lands in the catch
                // instead of failing class init.
                Class<?> buildVersion = Class.forName("android.os.Build$VERSION");
                Object raw = buildVersion.getField("SDK_INT").get(null);
                value = (raw instanceof Integer) ? (Integer) raw : null;
            } catch (Throwable ignore) {
                value = null;
            }

            sdkInt = (value != null && value > 0) ? value : null;
        }
    }

    // An unknown SDK version counts as new enough.
    private boolean isSdkAtLeast(int api) {
        Integer sdk = SdkVersion.sdkInt;
        if (sdk == null) return true;
        return sdk >= api;
    }

    @Override
    public Random defaultPlatformRandom() {
        // API 34 and up, or an unreadable version, gets PlatformThreadLocalRandom; older versions defer to the
        // superclass.
        return isSdkAtLeast(34) ? new PlatformThreadLocalRandom() : super.defaultPlatformRandom();
    }
}
