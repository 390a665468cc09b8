package app.chat.handlers;

// What SystemMetricsActivity shows of one reading (MetricsUpdateTask 1): primary = the app's memory (MB, % of the
// device's), secondary = the app's stored data (secondaryAmount in MB, shown in GB past 1000; % of the memory total)
public final class MetricsSample {
    public long primaryValue;
    public float primaryPercent;
    public long secondaryAmount;
    public float secondaryValue;
    public float secondaryPercent;
}
