/*
 * Producer-side handle that completes a private TaskImpl; the set methods throw when it is already
 * complete, while the try methods return false instead.
 */
package app.tasks;

public class TaskCompletionSource<TResult> {
    private final TaskImpl<TResult> impl = new TaskImpl<TResult>();

    public void setException(Exception exception) {
        this.impl.setException(exception);
    }

    public void setResult(TResult result) {
        this.impl.setResult(result);
    }

    public boolean trySetException(Exception exception) {
        return this.impl.trySetException(exception);
    }

    public boolean trySetResult(TResult result) {
        return this.impl.trySetResult(result);
    }
}
