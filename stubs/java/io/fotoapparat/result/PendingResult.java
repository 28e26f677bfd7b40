// Stand-in for the Fotoapparat camera library (a device): a result that arrives later.
package io.fotoapparat.result;

import android.os.Handler;
import android.os.Looper;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class PendingResult<T> {
    private final T result;

    PendingResult(T result) {
        this.result = result;
    }

    /** Delivers the result to the callback on the main thread. */
    public void whenAvailable(Function1<? super T, Unit> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.invoke(result));
    }
}
