package app.chat.handlers;

// One reading of SystemMetricsActivity. The sampler (app.listeners.TaskRunnable 5) fills memory, cpuPercent and
// storageBytes (two snapshots used in turn); the screen turns it into sample, percent (the CPU share) and timestamp for
// MetricsUpdateTask 1
public final class MetricsSnapshot {
    public MemoryStats memory;
    public float cpuPercent;
    public long storageBytes;
    public MetricsSample sample;
    public float percent;
    public long timestamp;
}
