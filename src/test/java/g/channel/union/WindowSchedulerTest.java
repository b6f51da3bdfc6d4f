/*
 * Checks the shared WindowSchedulerImpl queue. While a window shows, windows of equal or lower
 * type wait, but a higher type shows at once. Each removal shows the highest waiting type, earlier
 * first among equals.
 */
package g.channel.union;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class WindowSchedulerTest {

    @Test
    public void queuedWindowsShowOneAtATimeHighestTypeFirst() {
        List<String> shown = new ArrayList<>();
        // INSTANCE is shared across tests, so every window enqueued here is removed at the end,
        // leaving the queue empty.
        WindowSchedulerImpl s = WindowSchedulerImpl.INSTANCE;
        int dialog = s.enqueue(WindowScheduler.TYPE_DIALOG, id -> shown.add("dialog"));
        int other = s.enqueue(WindowScheduler.TYPE_OTHER, id -> shown.add("other"));
        int dialog2 = s.enqueue(WindowScheduler.TYPE_DIALOG, id -> shown.add("dialog2"));
        assertEquals(List.of("dialog"), shown);

        // A higher type does not wait.
        int notice = s.enqueue(WindowScheduler.TYPE_ANNOUNCEMENT, id -> shown.add("announcement"));
        assertEquals(List.of("dialog", "announcement"), shown);

        s.removeWindow(notice);
        s.removeWindow(dialog);
        assertEquals(List.of("dialog", "announcement", "dialog2"), shown);
        s.removeWindow(dialog2);
        assertEquals(List.of("dialog", "announcement", "dialog2", "other"), shown);
        s.removeWindow(other);
    }
}
