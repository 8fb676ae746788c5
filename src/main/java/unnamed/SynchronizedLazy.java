/*
 * Computes a value once on first request and caches it, safe for concurrent callers. The fast path
 * returns a published value from the volatile field without locking. Only when the field still
 * holds the sentinel does a caller lock, re-check and run the initializer.
 */
package unnamed;

import java.io.Serializable;
import kotlin.UNINITIALIZED_VALUE;
import kotlin.jvm.functions.Function0;

public final class SynchronizedLazy implements Serializable {
    public Function0 initializer;
    public volatile Object value;
    public final Object lock;

    public SynchronizedLazy(Function0 obj) {
        this.initializer = obj;
        this.value = UNINITIALIZED_VALUE.INSTANCE;
        // The lock is the instance itself.
        this.lock = this;
    }

    public final Object getValue() {
        Object obj = this.value;
        Object mux = UNINITIALIZED_VALUE.INSTANCE;
        // A volatile read of anything but the sentinel means initialization finished, so no lock
        // is needed.
        if (obj != mux) {
            return obj;
        }
        synchronized (this.lock) {
            obj = this.value;
            // The second check inside the lock stops a thread that waited on the lock from running
            // the initializer again.
            if (obj == mux) {
                Function0 callback = this.initializer;
                // If the initializer throws, value keeps the sentinel and the initializer is kept,
                // so the next call tries again.
                obj = callback.invoke();
                this.value = obj;
                // The initializer is dropped after success so it and anything it captures can be
                // collected.
                this.initializer = null;
            }
        }
        return obj;
    }

    @Override
    public final String toString() {
        // Never triggers initialization: an uninitialized value prints a fixed message instead.
        return this.value != UNINITIALIZED_VALUE.INSTANCE ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }
}
