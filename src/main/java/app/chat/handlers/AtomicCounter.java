package app.chat.handlers;

import java.util.concurrent.atomic.AtomicLong;

// Producer/consumer index of MessengerIpcClient's bounded queues (get, lazySet)
public final class AtomicCounter extends AtomicLong {
    public AtomicCounter(long initialValue) {
        super(initialValue);
    }
}
