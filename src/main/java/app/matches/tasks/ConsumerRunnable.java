package app.matches.tasks;

public final class ConsumerRunnable implements Runnable {
    public final int mode;
    public final callbacks.ArgumentHolder consumer;
    public final Object value;

    /** Every tag passes the stored value to the consumer */
    public ConsumerRunnable(callbacks.ArgumentHolder c, Object v, int mode) { this.mode = mode; this.consumer = c; this.value = v; }

    @Override
    public final void run() { consumer.accept(value); }
}
