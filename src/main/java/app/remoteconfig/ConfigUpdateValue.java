/*
 * Immutable ConfigUpdate holding a non-null set of updated keys; equality, hashing and text all
 * come from that set alone.
 */
package app.remoteconfig;

import java.util.Set;

final class ConfigUpdateValue extends ConfigUpdate {
    private final Set updatedKeys;

    ConfigUpdateValue(Set updatedKeys) {
        if (updatedKeys == null) {
            throw new NullPointerException("Null updatedKeys");
        } else {
            this.updatedKeys = updatedKeys;
        }
    }

    @Override
    public Set getUpdatedKeys() {
        return this.updatedKeys;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof ConfigUpdate) {
            ConfigUpdate that = (ConfigUpdate)o;
            return this.updatedKeys.equals(that.getUpdatedKeys());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Example: an empty set hashes to 0, so the result is 1000003.
        return this.updatedKeys.hashCode() ^ 1000003;
    }

    @Override
    public String toString() {
        return "ConfigUpdate{updatedKeys=" + this.updatedKeys + "}";
    }
}
