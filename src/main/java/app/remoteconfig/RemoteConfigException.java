package app.remoteconfig;

/**
 * Base of the remote config failures; a failure given no reason has ErrorReason.UNKNOWN.
 */
public class RemoteConfigException extends Exception {
    public enum ErrorReason {
        UNKNOWN,
    }

    private final ErrorReason reason;

    public RemoteConfigException(String detailMessage) {
        this(detailMessage, null, ErrorReason.UNKNOWN);
    }

    public RemoteConfigException(String detailMessage, Throwable throwable) {
        this(detailMessage, throwable, ErrorReason.UNKNOWN);
    }

    public RemoteConfigException(String detailMessage, ErrorReason reason) {
        this(detailMessage, null, reason);
    }

    public RemoteConfigException(String detailMessage, Throwable throwable, ErrorReason reason) {
        super(detailMessage, throwable);
        this.reason = reason;
    }

    public ErrorReason getReason() {
        return reason;
    }
}
