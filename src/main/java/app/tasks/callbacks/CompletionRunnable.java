/*
 * Runnable that, when run, calls process(0) on the Worker given at construction.
 */
package app.tasks.callbacks;

final class CompletionRunnable implements Runnable {
    private final Worker worker;

    CompletionRunnable(Worker worker) {
        this.worker = worker;
    }

    @Override
    public final void run() {
        this.worker.process(0);
    }
}
