/*
 * Wraps a load callback so that the thread pool that ran the load is shut down once the outcome
 * has been delivered, whether that outcome is success or failure.
 */
package unnamed;

import java.util.concurrent.ThreadPoolExecutor;

public final class ExecutorShutdownCallback extends LoadCallback {

    public final LoadCallback delegate;

    public final ThreadPoolExecutor executor;

    public ExecutorShutdownCallback(LoadCallback delegate, ThreadPoolExecutor executor) {
        this.delegate = delegate;
        this.executor = executor;
    }

    @Override // unnamed.LoadCallback
    public final void onSuccess(LoadResult result) {
        ThreadPoolExecutor threadPoolExecutor = this.executor;
        try {
            this.delegate.onSuccess(result);
        } finally {
            // The finally block shuts the pool down even if the delegate throws. shutdown lets
            // already submitted tasks finish but rejects new ones, so nothing may be submitted to
            // this pool after the outcome.
            threadPoolExecutor.shutdown();
        }
    }

    @Override // unnamed.LoadCallback
    public final void onFailure(Throwable throwable) {
        ThreadPoolExecutor threadPoolExecutor = this.executor;
        try {
            this.delegate.onFailure(throwable);
        } finally {
            threadPoolExecutor.shutdown();
        }
    }
}

// Receives the outcome of one load.
abstract class LoadCallback {
    public abstract void onSuccess(LoadResult result);

    public abstract void onFailure(Throwable throwable);
}

// What a successful load gives.
class LoadResult {
}
