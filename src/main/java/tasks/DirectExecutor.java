/*
 * An Executor that runs each task immediately on the calling thread, through one shared instance.
 */
package tasks;

import java.util.concurrent.Executor;

final class DirectExecutor implements Executor {
    public static final DirectExecutor INSTANCE = new DirectExecutor();

    private DirectExecutor() {
    }

    public void execute(Runnable runnable) {
        runnable.run();
    }
}
