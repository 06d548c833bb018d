/*
 * Checks that a TaskCompletionSource can be completed once only, through either its throwing or
 * its boolean setters, and that a null exception is refused without completing it.
 */
package app.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.List;
import java.util.function.Consumer;

public class TaskCompletionSourceTest {

    @Test
    public void completesOnce() {
        // Four ways to complete a source: set or try-set, each with a result or an exception. The
        // try variants must report true on the first completion.
        List<Consumer<TaskCompletionSource<String>>> completions = List.of(
                source -> source.setResult("done"),
                source -> source.setException(new Exception("failed")),
                source -> assertTrue(source.trySetResult("done")),
                source -> assertTrue(source.trySetException(new Exception("failed"))));
        for (Consumer<TaskCompletionSource<String>> complete : completions) {
            TaskCompletionSource<String> source = new TaskCompletionSource<>();
            complete.accept(source);
            // Whichever way the source was completed, both throwing setters must fail with the
            // same IllegalStateException message.
            assertEquals("Task is already complete",
                    assertThrows(IllegalStateException.class, () -> source.setResult("again")).getMessage());
            assertEquals("Task is already complete",
                    assertThrows(IllegalStateException.class, () -> source.setException(new Exception())).getMessage());
            // The try variants must answer false instead of throwing.
            assertFalse(source.trySetResult("again"));
            assertFalse(source.trySetException(new Exception()));
        }
    }

    @Test
    public void refusesNullException() {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        // Both setters must reject null with NullPointerException.
        assertThrows(NullPointerException.class, () -> source.setException(null));
        assertThrows(NullPointerException.class, () -> source.trySetException(null));
        // Succeeds only if the rejected null calls left the source incomplete.
        assertTrue(source.trySetResult("still open"));
    }
}
