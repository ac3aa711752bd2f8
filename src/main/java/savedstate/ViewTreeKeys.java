/*
 * Holds the integer tag key under which ViewTreeOwners stores an owner.
 */
package savedstate;

public abstract class ViewTreeKeys {
    public static final int view_tree_saved_state_registry_owner = 2131231336;
}
