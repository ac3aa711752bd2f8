package coroutines;

import m6.g_2;

import v6.a2_2;
import v6.r0_2;

/**
 * Context element base whose public constructor takes a marker argument that is never used.
 */
public abstract class ContextElementBase extends a2_2 implements r0_2 {
    // Public entry point that only delegates to the private constructor.
    public ContextElementBase(g_2 marker) {
        this();
    }

    private ContextElementBase() {
    }
}
