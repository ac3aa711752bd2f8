/*
 * Remote config error for client-side failures; each constructor passes its message, optional
 * cause and optional ErrorReason to RemoteConfigException and adds no state.
 */
package app.remoteconfig;

public class RemoteConfigClientException extends RemoteConfigException {
    public RemoteConfigClientException(String detailMessage) {
        super(detailMessage);
    }

    public RemoteConfigClientException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public RemoteConfigClientException(String detailMessage, ErrorReason reason) {
        super(detailMessage, reason);
    }

    public RemoteConfigClientException(String detailMessage, Throwable throwable, ErrorReason reason) {
        super(detailMessage, throwable, reason);
    }
}
