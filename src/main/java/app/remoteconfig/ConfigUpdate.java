package app.remoteconfig;

import java.util.Set;

/**
 * The keys whose values changed in one config update.
 */
public abstract class ConfigUpdate {
    public abstract Set getUpdatedKeys();
}
