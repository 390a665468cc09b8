package ui.listeners;

/** Refresh intervals (ms) that RelativeTime uses in place of its defaults. */
public final class IntervalConfig {
    public final int[] intervals;

    public IntervalConfig(int[] intervals) {
        this.intervals = intervals;
    }

    public static IntervalConfig of(int... intervals) {
        return new IntervalConfig(intervals);
    }
}
