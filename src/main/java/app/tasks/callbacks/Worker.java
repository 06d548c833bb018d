package app.tasks.callbacks;

/** Work run by CompletionRunnable; the code tells the worker what happened (0 when run plainly). */
interface Worker {
    /**
     * What nonzero codes mean is set by the caller.
     */
    void process(int code);
}
