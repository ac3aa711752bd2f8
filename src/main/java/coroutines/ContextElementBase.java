package coroutines;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlinx.coroutines.Delay;
import kotlinx.coroutines.MainCoroutineDispatcher;

/**
 * Context element base whose public constructor takes a marker argument that is never used.
 */
public abstract class ContextElementBase extends MainCoroutineDispatcher implements Delay {
    // Public entry point that only delegates to the private constructor.
    public ContextElementBase(DefaultConstructorMarker marker) {
        this();
    }

    private ContextElementBase() {
    }
}
