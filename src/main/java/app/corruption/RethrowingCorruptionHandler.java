/*
 * Handles DataStore corruption by throwing the same CorruptionException back to the caller, so a
 * corrupted read fails instead of being replaced.
 */
package app.corruption;

import androidx.datastore.core.CorruptionException;
import androidx.datastore.core.CorruptionHandler;

import kotlin.coroutines.Continuation;

public final class RethrowingCorruptionHandler implements CorruptionHandler {
    @Override
    public Object handleCorruption(CorruptionException exception, Continuation continuation) {
        // The throw keyword only satisfies the compiler; rethrow never returns normally.
        throw rethrow(exception);
    }

    // Rethrows the checked exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
