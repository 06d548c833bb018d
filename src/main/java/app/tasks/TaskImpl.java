/*
 * Task that completes once, by result or exception, and then runs its queued listeners. complete
 * and result change under the lock, and dispatch runs after the lock is released, so listeners
 * never run while it is held. The set methods throw IllegalStateException on a second completion;
 * the try methods return false instead.
 */
package app.tasks;

import com.google.android.gms.common.internal.Preconditions;

import javax.annotation.concurrent.GuardedBy;

final class TaskImpl<TResult> extends Task<TResult> {
    @GuardedBy("lock")
    private boolean complete;
    @GuardedBy("lock")
    private TResult result;
    private final ListenerQueue<TResult> queue = new ListenerQueue<>();
    private final Object lock = new Object();

    @GuardedBy("lock")
    private final void checkNotComplete() {
        Preconditions.checkState(!this.complete, "Task is already complete");
    }

    public final void setException(Exception exception) {
        // A null exception is rejected before the lock is taken, so the task stays incomplete.
        Preconditions.checkNotNull(exception, "Exception must not be null");
        synchronized (this.lock) {
            checkNotComplete();
            this.complete = true;
        }
        queue.dispatch(this);
    }

    public final void setResult(TResult result) {
        synchronized (this.lock) {
            checkNotComplete();
            this.complete = true;
            this.result = result;
        }
        this.queue.dispatch(this);
    }

    public final boolean trySetException(Exception exception) {
        Preconditions.checkNotNull(exception, "Exception must not be null");
        synchronized (this.lock) {
            if (this.complete) {
                return false;
            }
            this.complete = true;
        }
        queue.dispatch(this);
        return true;
    }

    public final boolean trySetResult(TResult result) {
        synchronized (this.lock) {
            // A second call returns false and keeps the first result; null results are accepted.
            if (this.complete) {
                return false;
            }
            this.complete = true;
            this.result = result;
        }
        this.queue.dispatch(this);
        return true;
    }
}
