/*
 * Callback pair: onUpdate receives a ConfigUpdate, onError a RemoteConfigException.
 */
package app.remoteconfig;

public interface ConfigUpdateListener {
    void onUpdate(ConfigUpdate configUpdate);

    void onError(RemoteConfigException error);
}
