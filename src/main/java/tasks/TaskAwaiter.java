package tasks;

import c6.e_2;

import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import d6.b_2;

import e6.h_2;

import java.util.concurrent.CancellationException;

import v6.l_2;
import v6.m_2;

import z5.n_2;
import z5.s_2;

public abstract class TaskAwaiter {
    /**
     * Suspends until the task completes and then yields its result or throws its failure.
     */
    public static final Object await(Task task, e_2 continuation) {
        return awaitCompletion(task, null, continuation);
    }

    private static final Object awaitCompletion(Task task, final CancellationTokenSource cancellationTokenSource, e_2 continuation) {
        try {
            // A finished task is answered at once, with no suspension and no listener.
            if (task.isComplete()) {
                Exception exception = task.getException();
                if (exception != null) {
                    // A stored exception wins over the cancelled flag.
                    throw exception;
                } else if (task.isCanceled()) {
                    throw new CancellationException("Task " + task + " was cancelled normally.");
                } else {
                    return task.getResult();
                }
            } else {
                final m_2 cancellableContinuationImpl = new m_2(b_2.b(continuation), 1);
                final l_2 cancellable = cancellableContinuationImpl;
                cancellableContinuationImpl.B();
                // DirectExecutor runs this listener inline on whichever thread completes the task.
                task.addOnCompleteListener(DirectExecutor.INSTANCE, new OnCompleteListener() {
                    @Override
                    public final void onComplete(Task task) {
                        Exception exception = task.getException();
                        if (exception == null) {
                            if (task.isCanceled()) {
                                // Reached only when the task was cancelled without an exception.
                                l_2.a_2.a(cancellable, null, 1, null);
                                return;
                            }
                            e_2 continuation = cancellable;
                            z5.m_2.a_2 resultCompanion = z5.m_2.m;
                            continuation.e(z5.m_2.a(task.getResult()));
                            return;
                        }
                        e_2 continuation = cancellable;
                        z5.m_2.a_2 resultCompanion = z5.m_2.m;
                        // Reached only when the task carries an exception; it is passed on in
                        // place of a result.
                        continuation.e(z5.m_2.a(n_2.a(exception)));
                    }
                });
                // await always passes null here, so only callers supplying a token source link
                // coroutine cancellation back to the task.
                if (cancellationTokenSource != null) {
                    // Cancels the token source when the awaiting coroutine is cancelled
                    final class CancelOnCancellation extends m6.m_2 implements l6.l_2 {
                        CancelOnCancellation() {
                            super(1);
                        }

                        public final void onCancel(Throwable cause) {
                            cancellationTokenSource.cancel();
                        }

                        @Override
                        public Object h(Object o) {
                            onCancel((Throwable) o);
                            return s_2.a;
                        }
                    }
                    cancellableContinuationImpl.i(new CancelOnCancellation());
                }
                Object result = cancellableContinuationImpl.y();
                if (result == b_2.c()) {
                    h_2.c(continuation);
                }
                return result;
            }
        } catch (Throwable th) {
            // rethrow never returns; the throw only satisfies the compiler.
            throw rethrow(th);
        }
    }

    /**
     * The cast to T is erased, so any Throwable, checked ones included, propagates unchanged and
     * unwrapped.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }
}
