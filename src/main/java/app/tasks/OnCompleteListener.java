/*
 * Callback that receives a task once it is complete.
 */
package app.tasks;

interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
