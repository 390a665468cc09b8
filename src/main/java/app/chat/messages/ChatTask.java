/*
 * Runs one of three chat-adapter actions chosen by taskType. Type 0 schedules an ActionRunnable on
 * the cache executor and posts the newest 25 cached entries, oldest first, to the adapter's
 * handler. Type 1 asks the adapter to load more. Any other type re-attaches a snapshot listener on
 * the last 25 messages, but only while the adapter's loading flag is set.
 */
package app.chat.messages;

import com.chat.chinadating.Message.MessageClass;

import java.util.ArrayList;
import java.util.Collection;

import app.listeners.SnapshotListener;
import app.tasks.ActionRunnable;

/**
 * Runnable that performs one of several ChatController tasks, selected by type.
 */
public final class ChatTask implements Runnable {
    public final int taskType;

    public final MessageAdapter chat;

    public ChatTask(MessageAdapter chat, int type) {
        this.taskType = type;
        this.chat = chat;
    }

    @Override
    public final void run() {
        switch (taskType) {
            case 0:
                // queue work on the cache executor
                MessageCache cache = chat.cache;
                cache.getClass();
                ActionRunnable ad = new ActionRunnable(cache, 9);
                cache.executor.execute(ad);
                MessageClass[] buffer = new MessageClass[25];
                int bcount = 0;

                // entriesByTime is walked in descending key order, so the loop collects the 25
                // highest sort keys; with 40 entries it stops after the top 25.
                for (ByteSource ce : (Collection<ByteSource>) cache.entriesByTime.descendingMap().values()) {
                    if (bcount >= 25) {
                        break;
                    }
                    buffer[bcount++] = cache.toMessageClass(ce);
                }
                ArrayList<MessageClass> copied = new ArrayList<>(bcount);

                // buffer[0] holds the highest key, so reading backwards from bcount - 1 yields
                // ascending order.
                for (int i = bcount - 1; i >= 0; i--) {
                    copied.add(buffer[i]);
                }

                // MessageUpdateTask type 2 inserts the list and then re-registers the snapshot
                // listener.
                chat.handler.post(new MessageUpdateTask(this.chat, copied, 2));
                return;
            case 1:
                this.chat.loadMore(true);
                return;
            default:
                if (this.chat.loading.get()) {
                    // Removing the old registration first keeps at most one listener attached to
                    // the query.
                    if (this.chat.listenerRegistration != null) {
                        this.chat.listenerRegistration.remove();
                        this.chat.listenerRegistration = null;
                    }
                    this.chat.listenerRegistration = this.chat.query.limitToLast(25L).addSnapshotListener(
                            new SnapshotListener(this.chat, 3));
                }
        }
    }
}
