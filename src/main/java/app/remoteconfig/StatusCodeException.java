/*
 * Remote config error carrying a numeric status code, with the message, optional cause and
 * optional ErrorReason forwarded to RemoteConfigException.
 */
package app.remoteconfig;

public class StatusCodeException extends RemoteConfigException {
    private final int statusCode;

    public int getStatusCode() {
        return this.statusCode;
    }

    public StatusCodeException(int statusCode, String detailMessage) {
        super(detailMessage);
        this.statusCode = statusCode;
    }

    public StatusCodeException(int statusCode, String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
        this.statusCode = statusCode;
    }

    public StatusCodeException(String detailMessage, ErrorReason reason) {
        super(detailMessage, reason);
        // With no code given, statusCode is -1, so callers can tell that no code was supplied.
        this.statusCode = -1;
    }

    public StatusCodeException(int statusCode, String detailMessage, ErrorReason reason) {
        super(detailMessage, reason);
        this.statusCode = statusCode;
    }
}
