package app.ui;

import app.chat.messages.MessageCache;

// R8-merged Runnable (target, kind); kind 9: MessageCache's periodic cleanup: after a minute without use the
// in-memory message copies are dropped (the entries and the mapped file stay), then it runs again a minute later
public final class TaskRunnable implements Runnable {
    public final Object target;
    public final int kind;

    public TaskRunnable(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        MessageCache cache = (MessageCache) target;
        if (cache.cleanupScheduled.get()) return;
        if (System.currentTimeMillis() - cache.lastAccessTime.get() >= 60000L) {
            cache.messagesByKey.clear();
        }
        cache.cleanupHandler.postDelayed(this, 60000L);
    }
}
