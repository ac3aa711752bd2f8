/*
 * A coroutine exception handler that, only on API levels 26 and 27, passes each exception to the
 * pre-handler returned by Thread.getUncaughtExceptionPreHandler. That method is found once by
 * reflection and cached in _preHandler. On other levels, or when the method or its result is
 * missing, handleException returns without doing anything.
 */
package coroutines;

import android.os.Build;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import kotlinx.coroutines.CoroutineExceptionHandler;

public final class AndroidExceptionHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {

    // Holds "this" until the lookup has run, then the found method or null.
    private volatile Object _preHandler = this;

    public AndroidExceptionHandler() {
        // Registering under CoroutineExceptionHandler.Key lets a context lookup for that key find
        // this element.
        super(CoroutineExceptionHandler.Key);
    }

    private final Method getPreHandler() {
        Object obj = this._preHandler;
        if (obj != this) {
            return (Method) obj;
        }
        Method method = null;
        try {
            Method declaredMethod = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler");
            // Only a public static method is kept, because it is later invoked with a null
            // receiver and without setAccessible.
            if (Modifier.isPublic(declaredMethod.getModifiers()) && Modifier.isStatic(declaredMethod.getModifiers())) {
                method = declaredMethod;
            }
        } catch (Throwable ignored) {
            // The method is not available; no pre-handler is used.
        }
        // Null is cached as well, so a failed lookup is not repeated on later calls.
        this._preHandler = method;
        return method;
    }

    @Override
    public void handleException(CoroutineContext context, Throwable exception) {
        if (26 <= Build.VERSION.SDK_INT && Build.VERSION.SDK_INT < 28) {
            Method method = getPreHandler();
            Object preHandler = null;
            try {
                preHandler = method != null ? method.invoke(null) : null;
            } catch (IllegalAccessException | InvocationTargetException e) {
                // A pre-handler that cannot be called counts as none.
            }
            Thread.UncaughtExceptionHandler uncaughtExceptionHandler = preHandler instanceof Thread.UncaughtExceptionHandler ? (Thread.UncaughtExceptionHandler) preHandler : null;
            if (uncaughtExceptionHandler != null) {
                uncaughtExceptionHandler.uncaughtException(Thread.currentThread(), exception);
            }
        }
    }
}
