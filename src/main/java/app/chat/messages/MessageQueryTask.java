/*
 * Fetches one page of messages in a given direction. Cached messages whose keys the adapter
 * already indexes are dropped; if at least 25 new ones remain they are inserted directly.
 * Otherwise a Firestore query fetches the shortfall, bounded by a cursor document or a millisecond
 * timestamp, and QuerySuccessListener merges its result with the kept messages, using their keys
 * to skip duplicates. The shared loading flag is cleared here when no query is made, and by the
 * success or failure listener when one is.
 */
package app.chat.messages;

import com.chat.chinadating.Message.MessageClass;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.Query;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.chat.handlers.FailureDispatcher;

/**
 * Filters out already-present messages, queries Firestore if more are needed,
 * and hands the results to a QuerySuccessListener.
 */
public final class MessageQueryTask implements Runnable {
    public final MessageAdapter chat;
    public final List messages;
    public final boolean forward;
    public final AtomicBoolean loading;
    public final DocumentSnapshot cursor;
    public final long timestamp;

    public MessageQueryTask(MessageAdapter chat, ArrayList cacheMessages,
                     boolean forward, AtomicBoolean loading, DocumentSnapshot cursor, long timestamp) {
        this.chat = chat;
        this.messages = cacheMessages;
        this.forward = forward;
        this.loading = loading;
        this.cursor = cursor;
        this.timestamp = timestamp;
    }

    @Override
    public final void run() {
        MessageAdapter c = this.chat;
        int msgCount = messages.size();
        ArrayList<MessageClass> unique = new ArrayList<>(msgCount);

        for (Object obj : messages) {
            MessageClass msg = (MessageClass) obj;
            String key = MessageKeys.buildKey(msg);
            if (key != null) {
                // Messages without a key, or whose key the adapter already indexes, are left out.
                if (!c.indexByKey.containsKey(key)) {
                    unique.add(msg);
                }
            }
        }

        // 25 is a full page, so no query is needed.
        if (unique.size() >= 25) {
            c.insertMessages(unique, forward);
            loading.set(false);
        } else {
            boolean needsFirestore = false;
            if (cursor == null) {
                needsFirestore = true;
            } else {
                DocumentSnapshot freshCursor = cursor;
                com.google.firebase.Timestamp check = freshCursor.getTimestamp("chat_datesent");
                // A cursor is only used when it carries a chat_datesent timestamp.
                needsFirestore = check != null;
            }
            // Without a cursor, a backward load needs a positive timestamp to anchor on; with no
            // anchor, loading just ends.
            if (needsFirestore && (forward || cursor != null || timestamp > 0)) {
                // The query asks for the shortfall but never fewer than 12: 20 kept gives 12, 3
                // kept gives 22.
                int fetchSize = Math.max(25 - unique.size(), 12);
                Query baseQuery = c.query;
                Query q;
                if (cursor != null) {

                    // Backward loads take the first fetchSize documents after the cursor; forward
                    // loads take the last fetchSize before it.
                    if (!forward) {
                        Query next = baseQuery.startAfter(cursor);
                        q = next.limit(fetchSize);
                    } else {
                        Query next = baseQuery.endBefore(cursor);
                        q = next.limitToLast(fetchSize);
                    }

                } else {
                    // Milliseconds are split into seconds and nanoseconds: 5123 ms gives 5 s and
                    // 123,000,000 ns.
                    long sec = timestamp / 1000L;
                    int nanos = (int) ((timestamp % 1000L) * 1_000_000L);
                    com.google.firebase.Timestamp firestoreTs = new com.google.firebase.Timestamp(sec, nanos);
                    if (!forward) {
                        Query where = baseQuery.whereGreaterThan("chat_datesent", firestoreTs);
                        Query ordered = where.orderBy("chat_datesent");
                        q = ordered.limit(fetchSize);
                    } else {
                        Query where = baseQuery.whereLessThan("chat_datesent", firestoreTs);
                        Query ordered = where.orderBy("chat_datesent");
                        q = ordered.limitToLast(fetchSize);
                    }

                }

                // These keys seed the listener's duplicate check, so fetched documents matching a
                // kept message are skipped.
                HashSet<String> existingKeys = new HashSet<>(unique.size() * 2 + 1);

                for (Object obj : unique) {
                    MessageClass msg = (MessageClass) obj;
                    String key = MessageKeys.buildKey(msg);
                    if (key != null) {
                        existingKeys.add(key);
                    }

                }

                q.get()
                        .addOnSuccessListener(new QuerySuccessListener(c, unique, existingKeys, forward, loading))
                        .addOnFailureListener(
                                new FailureDispatcher(loading, 14));

            } else {
                loading.set(false);
            }

        }
    }
}
