/*
 * Holds completion listeners for a task and hands each one the finished task when dispatch drains
 * the queue.
 */
package app.tasks;

import java.util.Queue;

import javax.annotation.concurrent.GuardedBy;

final class ListenerQueue<TResult> {
    @GuardedBy("lock")
    private Queue<OnCompleteListener<TResult>> listeners;
    private final Object lock = new Object();
    @GuardedBy("lock")
    private boolean running;

    // Only one caller drains the queue at a time; listeners are invoked outside the lock.
    public final void dispatch(Task<TResult> task) {
        synchronized (this.lock) {
            // Returns at once when there is no queue or a drain is under way, including a listener
            // calling dispatch again from onComplete.
            if (this.listeners == null || this.running) {
                return;
            }
            this.running = true;
        }
        while (true) {
            OnCompleteListener<TResult> listener;
            synchronized (this.lock) {
                listener = this.listeners.poll();
                if (listener == null) {
                    // Cleared under the lock in the same step the empty poll is seen.
                    this.running = false;
                    return;
                }
            }
            listener.onComplete(task);
        }
    }
}
