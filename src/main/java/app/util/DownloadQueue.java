package app.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Thread-safe queue of {@link DownloadTask}s with a secondary index keyed by
 * {@link DownloadTask#getTotalBytes()}.
 */
public class DownloadQueue {

    private final List items = Collections.synchronizedList(new ArrayList());
    /**
     * The key is the boxed Long total size, so lookups need a Long. Tasks of equal size share one
     * key, and the later add wins.
     */
    private final Map itemsBySize = new ConcurrentHashMap();

    private Collection itemsView() {
        return
                items;
    }

    /**
     * Append {@code item} to the queue.
     *
     * @return always true.
     */
    public synchronized boolean add(DownloadTask item) {
        // Every item is queued, but only items with a known size are indexed.
        items.add(item);

        // Only items with a positive key are indexed.
        if (item.hasKnownSize()) {
            itemsBySize.put(item.getTotalBytes(), item);
        }
        return true;
    }

    /**
     * Copy every item from {@code other} into this queue.
     *
     * @return true if any item was added.
     */
    public synchronized boolean addAll(DownloadQueue other) {
        boolean changed = false;
        // The result is true exactly when other has at least one item. A copy of other's list,
        // taken under its lock, is iterated, so changes to other meanwhile cannot break the loop.
        Iterator i = new ArrayList(other.itemsView()).iterator();
        while (i.hasNext()) {
            DownloadTask item = (DownloadTask) i.next();
            items.add(item);
            if (item.hasKnownSize()) {
                itemsBySize.put(item.getTotalBytes(), item);
            }
            changed = true;
        }
        return changed;
    }

    /** Remove every item from the queue and the size index. */
    public synchronized void clear() {
        items.clear();
        itemsBySize.clear();
    }

    /** Index lookup through the underlying synchronized list. */
    public DownloadTask get(int index) {
        // Throws IndexOutOfBoundsException for an index outside the range 0 to size() - 1.
        synchronized (items) {
            return (DownloadTask) items.get(index);
        }
    }

    /** Peek the head item without removing it, or {@code null} when empty. */
    public synchronized DownloadTask first() {
        // Holding the queue lock keeps the isEmpty check and the get call consistent against other
        // synchronized queue methods.
        return isEmpty() ? null : get(0);
    }

    /** Peek the tail item without removing it, or {@code null} when empty. */
    public synchronized DownloadTask last() {
        return isEmpty() ? null : get(size() - 1);
    }

    public boolean isEmpty() {
        synchronized (items) {
            return items.isEmpty();
        }
    }

    /**
     * Remove {@code item} if it is present.
     *
     * @return true if the queue contained the item before the call.
     */
    public synchronized boolean remove(DownloadTask item) {
        if (item == null) return
                false;
        // Matching uses equals, and only the first match is removed.
        boolean removed = items.remove(item);
        if (removed) {
            itemsBySize.remove(item.getTotalBytes(), item);
        }
        return removed;
    }

    /**
     * Set every task's scale to {@code size} and give the tasks offsets that
     * step by {@code 100 / size}, so the aggregate progress fills linearly.
     */
    public synchronized void assignOffsets(int size) {
        // Integer division: size 3 gives offsets 0, 33 and 66, so the last item peaks at 99. A
        // size of 0 throws ArithmeticException.
        int step = (100 / size);
        int offset = 0;
        synchronized (items) {
            // Iterating a synchronized list requires holding its lock, which the enclosing block
            // does.
            Iterator i = items.iterator();
            while (i.hasNext()) {
                DownloadTask item = (DownloadTask) i.next();
                item.setScale(size);
                item.setOffset(offset);
                offset += step;
            }
        }
    }

    /** Current number of items in the queue. */
    public int size() {
        synchronized (items) {
            return items.size();
        }
    }

}
