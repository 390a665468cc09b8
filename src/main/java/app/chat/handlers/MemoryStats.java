package app.chat.handlers;

// SystemMetricsActivity's last memory reading (app.listeners.TaskRunnable 5): the app's memory (PSS) and the device's
// used/total memory in MB, and their shares of the total
public final class MemoryStats {
    public int appMemoryMb;
    public long usedMemoryMb;
    public long totalMemoryMb;
    public float appPercent;
    public float usedPercent;
}
