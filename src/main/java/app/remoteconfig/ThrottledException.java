/*
 * Remote config error for a throttled fetch, recording in milliseconds when the throttle ends; the
 * one-argument constructor uses the message "Fetch was throttled."
 */
package app.remoteconfig;

public class ThrottledException extends RemoteConfigException {
    private final long throttleEndTimeMillis;

    public ThrottledException(long throttledEndTimeMillis) {
        this("Fetch was throttled.", throttledEndTimeMillis);
    }

    public ThrottledException(String detailMessage, long throttledEndTimeMillis) {
        super(detailMessage);
        this.throttleEndTimeMillis = throttledEndTimeMillis;
    }

    public long getThrottleEndTimeMillis() {
        return throttleEndTimeMillis;
    }
}
