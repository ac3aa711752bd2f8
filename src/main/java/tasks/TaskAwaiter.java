/*
 * Suspends a Kotlin coroutine until a Play services Task finishes, then returns its result or
 * throws its failure. A task that is already complete is answered at once, without suspending.
 * Otherwise a cancellable continuation is created, and a completion listener running on
 * DirectExecutor resumes it with the result or the failure, or cancels it. The call returns
 * COROUTINE_SUSPENDED until that listener fires.
 */
package tasks;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.DebugProbesKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.CancellationException;

import kotlinx.coroutines.CancellableContinuationImpl;

public abstract class TaskAwaiter {
    public static final Object await(Task task, Continuation continuation) {
        return awaitCompletion(task, null, continuation);
    }

    private static final Object awaitCompletion(Task task, final CancellationTokenSource cancellationTokenSource, Continuation continuation) {
        try {
            if (task.isComplete()) {
                Exception exception = task.getException();
                if (exception != null) {
                    // The exception is checked before cancellation, so a failed task throws its
                    // own exception rather than a CancellationException.
                    throw exception;
                } else if (task.isCanceled()) {
                    throw new CancellationException("Task " + task + " was cancelled normally.");
                } else {
                    return task.getResult();
                }
            } else {
                // Intercepting the continuation makes resumption go through the coroutine's own
                // dispatcher.
                final CancellableContinuationImpl cancellableContinuationImpl = new CancellableContinuationImpl(IntrinsicsKt.intercepted(continuation), 1);
                cancellableContinuationImpl.initCancellability();
                // The listener runs on whichever thread completes the task, adding no extra thread
                // hop before the continuation's dispatch.
                task.addOnCompleteListener(DirectExecutor.INSTANCE, new OnCompleteListener() {
                    @Override
                    public final void onComplete(Task task) {
                        Exception exception = task.getException();
                        if (exception == null) {
                            if (task.isCanceled()) {
                                // Cancelling with a null cause makes the awaiting coroutine see a
                                // CancellationException.
                                cancellableContinuationImpl.cancel(null);
                                return;
                            }
                            cancellableContinuationImpl.resumeWith(task.getResult());
                            return;
                        }
                        cancellableContinuationImpl.resumeWith(ResultKt.createFailure(exception));
                    }
                });
                if (cancellationTokenSource != null) {
                    // Cancels the token source when the awaiting coroutine is cancelled
                    final class CancelOnCancellation extends Lambda implements Function1 {
                        CancelOnCancellation() {
                            super(1);
                        }

                        public final void onCancel(Throwable cause) {
                            cancellationTokenSource.cancel();
                        }

                        @Override
                        public Object invoke(Object o) {
                            onCancel((Throwable) o);
                            return Unit.INSTANCE;
                        }
                    }
                    cancellableContinuationImpl.invokeOnCancellation(new CancelOnCancellation());
                }
                // This returns COROUTINE_SUSPENDED if the listener has not yet resumed, or the
                // outcome directly if the task finished after the isComplete check.
                Object result = cancellableContinuationImpl.getResult();
                if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                    DebugProbesKt.probeCoroutineSuspended(continuation);
                }
                return result;
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * The cast to the erased T lets checked exceptions, such as the task's Exception, leave
     * unwrapped without being declared. The RuntimeException return type lets callers write throw
     * rethrow(th).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }
}
