/*
 * Wraps a SavedStateRegistry that each instance creates for itself, and drives it from the owner's
 * Lifecycle. attach must run while the lifecycle is still INITIALIZED. It registers a Recreator
 * observer and attaches the registry to the lifecycle. performRestore attaches on demand and must
 * run before the owner reaches STARTED. saveState then writes the registry's contents into a
 * Bundle. The static create and Companion.create both just construct a new instance around the
 * given owner.
 */
package savedstate;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.savedstate.Recreator;
import androidx.savedstate.SavedStateRegistry;

/**
 * Attaches, restores and saves the saved state registry of an owner.
 */
public final class SavedStateRestarter {
    public static final Companion Companion = new Companion();
    private final SavedStateOwner owner;
    private final SavedStateRegistry registry;
    /**
     * Set once attach succeeds, so performRestore skips a second attach, which would throw once
     * the lifecycle has left INITIALIZED.
     */
    private boolean attached;

    private SavedStateRestarter(SavedStateOwner owner) {
        this.owner = owner;
        this.registry = new SavedStateRegistry();
    }

    public static final SavedStateRestarter create(SavedStateOwner owner) {
        return Companion.create(owner);
    }

    public final SavedStateRegistry getRegistry() {
        return this.registry;
    }

    public final void attach() {
        Lifecycle lifecycle = this.owner.getLifecycle();
        if (lifecycle.getCurrentState() != Lifecycle.State.INITIALIZED) {
            throw new IllegalStateException("Restarter must be created only during owner's initialization stage");
        }
        lifecycle.addObserver(new Recreator(this.owner));
        this.registry.performAttach$savedstate_release(lifecycle);
        this.attached = true;
    }

    public final void performRestore(Bundle savedState) {
        if (!this.attached) {
            attach();
        }
        Lifecycle lifecycle = this.owner.getLifecycle();
        // Restore is allowed only below STARTED, for example while INITIALIZED or CREATED.
        if (lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            throw new IllegalStateException("performRestore cannot be called when owner is " + lifecycle.getCurrentState());
        }
        this.registry.performRestore$savedstate_release(savedState);
    }

    public final void saveState(Bundle outBundle) {
        this.registry.performSave(outBundle);
    }

    public static final class Companion {
        private Companion() {
        }

        public final SavedStateRestarter create(SavedStateOwner owner) {
            return new SavedStateRestarter(owner);
        }
    }
}
