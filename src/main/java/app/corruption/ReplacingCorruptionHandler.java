/*
 * Supplies replacement data when a DataStore read hits a CorruptionException. The stored function
 * receives the exception, and whatever it returns is handed back from handleCorruption as the new
 * value.
 */
package app.corruption;

import androidx.datastore.core.CorruptionException;
import androidx.datastore.core.CorruptionHandler;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ReplacingCorruptionHandler implements CorruptionHandler {
    private final Function1 produceNewData;

    public ReplacingCorruptionHandler(Function1 produceNewData) {
        Intrinsics.checkNotNullParameter(produceNewData, "produceNewData");
        this.produceNewData = produceNewData;
    }

    @Override
    public Object handleCorruption(CorruptionException exception, Continuation continuation) {
        return this.produceNewData.invoke(exception);
    }
}
