/*
 * Public base type for tasks; it declares no members of its own.
 */
package app.tasks;

public abstract class Task<TResult> {

}
