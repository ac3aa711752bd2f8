/*
 * Stores a SavedStateOwner on a view as a tag under the ViewTreeKeys key.
 */
package savedstate;

import android.view.View;

public abstract class ViewTreeOwners {
    public static final void setSavedStateOwner(View view, SavedStateOwner owner) {
        view.setTag(ViewTreeKeys.view_tree_saved_state_registry_owner, owner);
    }
}
