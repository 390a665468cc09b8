package app.chat.handlers;

import java.util.ArrayDeque;

// Per-thread pool of small maps, reused by UiTaskRunner 13 (at most four kept)
public final class PoolHolder {
    public static final ThreadLocal<ArrayDeque> pool = ThreadLocal.withInitial(ArrayDeque::new);

    private PoolHolder() {
    }
}
