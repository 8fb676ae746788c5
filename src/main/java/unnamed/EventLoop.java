/*
 * A coroutine dispatcher base that counts its users and can run queued dispatched tasks one at a
 * time. useCount holds two tallies in one long: calls with z true add 2^32, and the others add 1.
 * decrementUseCount calls shutdown once the count falls to zero or below while shutdownRequested
 * is set. Subclasses supply the thread and the shutdown. Delayed resumes are handed to the shared
 * default executor.
 */
package unnamed;

import kotlin.collections.ArrayDeque;
import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.DefaultExecutor;
import kotlinx.coroutines.DispatchedTask;

public abstract class EventLoop extends CoroutineDispatcher {
    public long useCount;
    public boolean shutdownRequested;
    public ArrayDeque queue;

    public final void decrementUseCount(boolean z) {
        // Removes the unit that incrementUseCount(z) added, so shutdown runs only once every
        // user has left.
        this.useCount -= z ? 4294967296L : 1L;
        if (this.useCount <= 0L && this.shutdownRequested) {
            shutdown();
        }
    }

    public final void incrementUseCount(boolean z) {
        this.useCount += z ? 4294967296L : 1L;
        if (!z) {
            this.shutdownRequested = true;
        }
    }

    public final boolean processNextTask() {
        ArrayDeque k8Var = this.queue;
        // With no queue created yet, there is nothing to run.
        if (k8Var == null) {
            return false;
        }
        // Tasks run in FIFO order, one per call; the return value tells the caller whether a task
        // ran, and an empty queue yields false.
        DispatchedTask ktVar = (DispatchedTask) (k8Var.isEmpty() ? null : k8Var.removeFirst());
        if (ktVar != null) {
            ktVar.run();
            return true;
        }
        return false;
    }

    public abstract Thread getThread();

    public abstract void shutdown();

    public void scheduleResumeAfterDelay(long delayMillis, CancellableContinuation continuation) {
        DefaultExecutor.INSTANCE.scheduleResumeAfterDelay(delayMillis, continuation);
    }
}
