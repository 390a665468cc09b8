/*
 * Applies a message list to the adapter in one of three ways chosen by taskType. Type 0 inserts
 * the list only while the adapter is loading, ignoring any failure. Type 1 converts each keyed
 * message into a ByteSource entry, stores it in the cache's key map, time-ordered map and
 * messagesByKey map, and queues a DispatchTask of type 21 on the cache executor. Other types
 * insert the list and re-attach the snapshot listener on the last 25 messages.
 */
package app.chat.messages;

import android.text.TextUtils;

import com.chat.chinadating.Message.MessageClass;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import app.chat.handlers.BackgroundTask;
import app.chat.handlers.DispatchTask;
import app.listeners.SnapshotListener;

/**
 * Applies a list of messages to a ChatController, selected by type:
 * insert them, store them in the message cache, or insert them and re-attach the snapshot listener.
 */
public final class MessageUpdateTask implements Runnable {
    public final List messages;
    public final int taskType;

    public final MessageAdapter chat;

    public MessageUpdateTask(MessageAdapter chat, ArrayList freshMessages, int type) {
        this.taskType = type;
        this.chat = chat;
        this.messages = freshMessages;
    }

    @Override
    public final void run() {
        switch (taskType) {
            case 0:
                List freshMessages = this.messages;
                MessageAdapter c0 = this.chat;
                c0.getClass();
                try {
                    // The loading check skips insertion once loading has stopped; exceptions from
                    // insertMessages are swallowed.
                    if (c0.loading.get()) {
                        c0.insertMessages((ArrayList<MessageClass>) freshMessages, false);
                    }
                } catch (Exception e) {

                }
                return;
            case 1:
                MessageAdapter self = this.chat;
                self.getClass();

                List incoming = this.messages;

                int n = incoming.size();

                for (int i = 0; i < n; i++) {
                    MessageClass msg = (MessageClass) incoming.get(i);
                    String key = MessageKeys.buildKey(msg);
                    if (key != null) {
                        MessageCache cache = self.cache;
                        if (msg != null) {
                            cache.getClass();
                            String k = key;
                            // Each write refreshes the cache's last access time.
                            cache.lastAccessTime.set(System.currentTimeMillis());
                            ByteSource entry = new ByteSource();
                            com.google.firebase.Timestamp ts = msg.getChatDateSent();
                            // Milliseconds are seconds * 1000 plus nanoseconds / 1,000,000: 12 s
                            // and 345,678,901 ns give 12345; a missing timestamp falls back to the
                            // current time.
                            entry.sentAt = ts != null ? ts.getSeconds() * 1000L + (ts.getNanoseconds() / 1_000_000) : System.currentTimeMillis();
                            entry.key = k;
                            entry.sender = msg.getChatSender();
                            entry.receiver = msg.getChatReceiver();
                            entry.message = msg.getChatMessage();
                            entry.image = msg.getChatImage();
                            entry.seenChat = msg.getChatSeenChat();
                            // hasImage is 1 for a non-empty image string, else 0.
                            entry.hasImage = (byte) (!TextUtils.isEmpty(entry.image) ? 1 : 0);
                            // Only the exact string "yes" counts as seen.
                            entry.seen = "yes".equals(entry.seenChat);
                            String sortKey = MessageCache.sortKey(k, entry.sentAt);

                            ByteSource old = (ByteSource) cache.entriesByKey.put(k, entry);

                            // When a key is replaced with a different time, the old time-ordered
                            // entry is removed so entriesByTime holds one entry per key.
                            if (old != null && old.sentAt != entry.sentAt) {
                                cache.entriesByTime.remove(MessageCache.sortKey(k, old.sentAt));
                            }

                            cache.entriesByTime.put(sortKey, entry);
                            com.google.firebase.Timestamp ts2;
                            // The Timestamp is rebuilt from milliseconds; a non-positive value
                            // stores null.
                            if (entry.sentAt > 0L) {
                                long ms = entry.sentAt;
                                long sec = ms / 1000L;
                                int nanos = (int) ((ms % 1000L) * 1_000_000L);
                                ts2 = new com.google.firebase.Timestamp(sec, nanos);
                            } else {
                                ts2 = null;
                            }
                            ConcurrentHashMap<String, MessageClass> byKey = cache.messagesByKey;
                            String snd = entry.sender;
                            // messagesByKey holds a MessageClass rebuilt from the entry's fields,
                            // not the incoming object.
                            byKey.put(k, new MessageClass(ts2, snd, entry.receiver, entry.message, entry.image, entry.seenChat));
                            cache.executor.execute(new DispatchTask(cache, k, entry, 21));

                        }

                    }

                }
                return;
            default:
                MessageAdapter c = this.chat;
                c.getClass();
                List msgs = this.messages;
                // An empty list is not inserted, but the listener is re-attached either way.
                if (!msgs.isEmpty()) {
                    c.insertMessages((ArrayList<MessageClass>) msgs, false);
                }

                // The previous registration is removed first so only one snapshot listener stays
                // attached.
                if (c.listenerRegistration != null) {
                    c.listenerRegistration.remove();
                    c.listenerRegistration = null;
                }
                c.listenerRegistration = c.query.limitToLast(25L).addSnapshotListener(
                        new SnapshotListener(c, 3));

        }
    }
}
