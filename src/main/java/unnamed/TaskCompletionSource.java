/*
 * Lets a producer complete its task once, with a result or an exception; the second constructor
 * also registers a cancel listener on a token.
 */
package unnamed;

public final class TaskCompletionSource {
    public final TaskImpl task = new TaskImpl();

    public TaskCompletionSource() {
    }

    public final void setResult(Object result) {
        this.task.setResult(result);
    }

    public final boolean trySetException(Exception exception) {
        TaskImpl task = this.task;
        task.getClass();
        Checks.checkNotNull(exception, "Exception must not be null");
        // The lock makes the check and the write one step, so only the first of racing calls wins
        // and returns true. Listeners are flushed outside the lock.
        synchronized (task.lock) {
            if (task.complete) {
                return false;
            }
            task.complete = true;
            task.exception = exception;
        }
        task.listeners.flush(task);
        return true;
    }

    public TaskCompletionSource(CancelToken cancelToken) {
        cancelToken.addCancelListener(new CancelListener(this));
    }
}
