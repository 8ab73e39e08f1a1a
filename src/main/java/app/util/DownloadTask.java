package app.util;

/**
 * Base type for download records held by {@link DownloadQueue}.
 */
public abstract class DownloadTask {

    private String name;
    private int bytesDone;
    private int scale = 1;
    private int offset = 0;
    private int delay = 0;
    private DownloadState status;
    private Object payload;
    private long totalBytes;

    public abstract void setLocation(String path);

    public abstract String getUrl();

    public abstract String getSavePath();

    public abstract String getMimeType();

    public String getName() {
        return name;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public Object getPayload() {
        return payload;
    }

    public int getBytesDone() {
        return bytesDone;
    }

    /**
     * Percent the whole download (rather than the current batch item) has
     * completed — factoring in {@link #setScale(int)} and
     * {@link #setOffset(int)}. {@link DownloadQueue#assignOffsets(int)} sets
     * those two so a batch of N items appears as a single 0-100 download.
     */
    public int getProgress() {
        // Uses integer division, so scale must be non-zero. With scale 3, bytesDone 50 and offset
        // 33, the result is 33 + 16 = 49.
        return offset + (bytesDone / scale);
    }

    /** True while a positive {@link #setDelay(int)} delay is set. */
    public boolean isDelayed() {
        return delay > 0;
    }

    /** True when {@link #getTotalBytes()} is positive. */
    public boolean hasKnownSize() {
        return totalBytes > 0;
    }

    public abstract boolean isRunnable();

    public boolean hasPayload() {
        return payload != null;
    }

    /**
     * status is null until setStatus is called, so a new task reports false.
     */
    public boolean isCancelled() {
        return status == DownloadState.DOWNLOAD_CANCELLED;
    }

    /**
     * The value is in milliseconds. Zero or a negative value counts as not delayed.
     */
    public void setDelay(int milliseconds) {
        delay = milliseconds;
    }

    public void setName(String name) {
        this.name = name;
        // A default delay of 1000 ms is applied only when no positive delay is set. A later
        // setDelay overrides it.
        if (!isDelayed()) {
            setDelay(1000);
        }
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public void setBytesDone(int value) {
        bytesDone = value;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setStatus(DownloadState status) {
        this.status = status;
    }
}
