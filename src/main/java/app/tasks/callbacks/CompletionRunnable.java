package app.tasks.callbacks;

final class CompletionRunnable implements Runnable {
    private final Worker task;

    CompletionRunnable(Worker task) {
        this.task = task;
    }

    @Override
    public final void run() {
        this.task.process(0);
    }
}
