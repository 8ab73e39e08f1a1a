/*
 * Checks DownloadQueue's ordering, removal, bulk add, clearing and bounds. It also checks progress
 * offsets and DownloadTask's delay and cancellation state. task() builds a bare DownloadTask, so
 * only the queue's logic and the task's own state are exercised. Each test builds its own queue
 * and tasks, so nothing is shared between tests.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DownloadQueueTest {

    private static DownloadTask task() {
        // Stubs DownloadTask's abstract methods with empty or null results and a runnable task.
        return new DownloadTask() {
            @Override public void setLocation(String path) { }
            @Override public String getUrl() { return null; }
            @Override public String getSavePath() { return null; }
            @Override public String getMimeType() { return null; }
            @Override public boolean isRunnable() { return true; }
        };
    }

    @Test
    public void keepsOrderAndRemovesOnlyPresentItems() {
        DownloadQueue q = new DownloadQueue();
        // An empty queue answers null for first and last rather than throwing.
        assertNull(q.first());
        assertNull(q.last());
        DownloadTask a = task();
        DownloadTask b = task();
        q.add(a);
        q.add(b);
        assertSame(a, q.first());
        assertSame(b, q.last());
        // remove reports whether the item was present: true the first time, then false, and false
        // for null.
        assertTrue(q.remove(a));
        assertFalse(q.remove(a));
        assertFalse(q.remove(null));
        assertSame(b, q.first());
        // With one item left, get(1) must throw IndexOutOfBoundsException.
        try {
            q.get(1);
            throw new AssertionError("index 1 of 1 accepted");
        } catch (IndexOutOfBoundsException expected) {
        }
    }

    @Test
    public void addAllReportsWhetherAnythingCameAndClearEmpties() {
        DownloadQueue q = new DownloadQueue();
        DownloadQueue other = new DownloadQueue();
        // addAll returns false when the other queue is empty and true once items were added.
        assertFalse(q.addAll(other));
        other.add(task());
        other.add(task());
        assertTrue(q.addAll(other));
        assertEquals(2, q.size());
        q.clear();
        assertTrue(q.isEmpty());
    }

    @Test
    public void offsetsMakeBatchOneProgress() {
        DownloadQueue q = new DownloadQueue();
        for (int i = 0; i < 3; i++) {
            q.add(task());
        }
        // assignOffsets(3) places each task in a batch of three. With 0, 50 and 100 bytes done,
        // the items report progress 0, 49 and 99.
        q.assignOffsets(3);
        q.get(1).setBytesDone(50);
        q.get(2).setBytesDone(100);
        assertEquals(0, q.get(0).getProgress());
        assertEquals(49, q.get(1).getProgress());
        assertEquals(99, q.get(2).getProgress());
    }

    @Test
    public void nameSetsDefaultDelayAndOnlyCancelledStateCancels() {
        DownloadTask t = task();
        assertFalse(t.isDelayed());
        // Naming a task gives it a default delay, and setDelay(0) removes it.
        t.setName("a");
        assertTrue(t.isDelayed());
        t.setDelay(0);
        assertFalse(t.isDelayed());
        assertFalse(t.isCancelled());
        // Of these two statuses, a failure does not count as cancelled; only DOWNLOAD_CANCELLED
        // makes isCancelled true.
        t.setStatus(DownloadState.DOWNLOAD_FAILED);
        assertFalse(t.isCancelled());
        t.setStatus(DownloadState.DOWNLOAD_CANCELLED);
        assertTrue(t.isCancelled());
    }
}
