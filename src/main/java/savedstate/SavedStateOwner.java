/*
 * Declares a lifecycle owner that exposes a SavedStateRegistry, consumed by SavedStateRestarter.
 */
package savedstate;

import androidx.savedstate.SavedStateRegistry;
import androidx.savedstate.SavedStateRegistryOwner;

public interface SavedStateOwner extends SavedStateRegistryOwner {
    SavedStateRegistry getSavedStateRegistry();
}
