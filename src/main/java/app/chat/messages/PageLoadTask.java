package app.chat.messages;

import android.os.Handler;

import com.chat.chinadating.Message.MessageClass;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.WriteBatch;
import com.google.firebase.storage.FirebaseStorage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NavigableMap;
import java.util.SortedMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Either loads a page of cached messages ("older" or "newer"),
 * or deletes a chat together with its messages, selected by type.
 */
public final class PageLoadTask implements Runnable {
    public final Object callback;

    public final Object cursor;
    public final Object owner;

    public final Object messages;
    public final int taskType;

    public final boolean older;

    public PageLoadTask(Object owner, Object cursor, Object eventToken, boolean older, Object callback, int type) {
        this.taskType = type;
        this.owner = owner;
        this.cursor = cursor;
        this.messages = eventToken;
        this.older = older;
        this.callback = callback;
    }

    // type 2 (MessageActivity.onResume): owner the BlockChecker, cursor the user, eventToken the chat partner
    public PageLoadTask(Object owner, Object cursor, Object eventToken, int type) {
        this(owner, cursor, eventToken, false, null, type);
    }

    @Override
    public final void run() {
        switch (taskType) {
            // Tasks.await blocks and throws if called on the main thread, so this type must run on
            // a background thread.
            case 2: {
                // the chat is open: its unread count goes back to 0 and the partner's messages are marked seen
                BlockChecker checker = (BlockChecker) this.owner;
                String me = (String) this.cursor;
                String other = (String) this.messages;
                try {
                    FirebaseFirestore db = checker.firestore;
                    DocumentReference myChat = db.collection("users").document(me).collection("chats").document(other);
                    // The unread count is reset only when the chat document exists, because update
                    // fails on a missing document.
                    if (Tasks.await(myChat.get()).exists()) {
                        Tasks.await(myChat.update("user_unread", 0L));
                    }
                    QuerySnapshot unseen = Tasks.await(myChat.collection("chats").whereEqualTo("chat_sender", other)
                            .whereEqualTo("chat_seenchat", "no").get());
                    CollectionReference theirCopy = db.collection("users").document(other).collection("chats")
                            .document(me).collection("chats");
                    // Each unseen message is marked in both users' copies under the same document
                    // id. These writes are not awaited, and their failures are ignored.
                    for (DocumentSnapshot doc : unseen.getDocuments()) {
                        doc.getReference().update("chat_seenchat", "yes");
                        theirCopy.document(doc.getId()).update("chat_seenchat", "yes");
                    }
                } catch (Exception ignored) {
                }
                return;
            }
            case 0:
                MessageAdapter c = (MessageAdapter) this.owner;
                c.getClass();

                DocumentSnapshot cur = (DocumentSnapshot) this.cursor;
                boolean older = this.older;
                long timestamp = Long.MAX_VALUE;

                // Without a cursor, the boundary comes from the shown list: its first message when
                // loading older, its last when loading newer.
                if (cur == null) {
                    List messageList = (List) this.messages;
                    if (messageList.isEmpty()) {
                        // An empty list or an undated message leaves no bound. Older pages then
                        // take all times, and newer pages start from 0.
                        timestamp = older ? Long.MAX_VALUE : 0L;
                    } else {
                        MessageClass boundaryMsg = older ? (MessageClass) messageList.get(0) : (MessageClass) messageList.get(messageList.size() - 1);
                        com.google.firebase.Timestamp ts = boundaryMsg.getChatDateSent();

                        if (ts != null) {

                            long base = ts.getSeconds() * 1000L;
                            timestamp = base + (ts.getNanoseconds() / 1_000_000);
                        } else {
                            timestamp = older ? Long.MAX_VALUE : 0L;
                        }

                    }
                } else {
                    // A cursor without chat_datesent keeps Long.MAX_VALUE.
                    com.google.firebase.Timestamp ts2 = cur.getTimestamp("chat_datesent");
                    if (ts2 != null) {

                        long base2 = ts2.getSeconds() * 1000L;
                        long subsec = ts2.getNanoseconds() / 1_000_000;
                        timestamp = base2 + subsec;
                    }
                }


                MessageCache cache = c.cache;
                cache.getClass();
                ArrayList<MessageClass> cacheMessages = null;
                if (older) {
                    long ts3 = timestamp;
                    // The empty key serves as the lowest key at this time. With the exclusive
                    // bound, only earlier entries are taken.
                    String sortKey = MessageCache.sortKey("", ts3);
                    NavigableMap head = cache.entriesByTime
                            .headMap(sortKey, false);

                    cacheMessages = new ArrayList<>(25);
                    int cnt = 0;

                    // Older pages are read newest first, so this list is newest-first with at most
                    // 25 entries.
                    for (ByteSource ce : (Collection<ByteSource>) head.descendingMap().values()) {
                        if (cnt >= 25) {
                            break;
                        }
                        cacheMessages.add(cache.toMessageClass(ce));
                        cnt++;
                    }
                } else {
                    String sortKey = MessageCache.sortKey("\uffff", timestamp);
                    SortedMap tail = cache.entriesByTime.tailMap(sortKey, false);

                    cacheMessages = new ArrayList<>(25);
                    int cnt = 0;

                    // Newer pages are read oldest first, at most 25.
                    for (ByteSource ce : (Collection<ByteSource>) tail.values()) {
                        if (cnt >= 25) {
                            break;
                        }
                        cacheMessages.add(cache.toMessageClass(ce));
                        cnt++;
                    }
                }

                // older is passed as the query's forward flag. The callback is the loading flag
                // that the query releases.
                c.handler.post(new MessageQueryTask(c, cacheMessages, older,
                        (AtomicBoolean) this.callback, cur, timestamp));

                return;
            default:
                String userIdStr = (String) this.cursor;

                String otherIdStr = (String) this.messages;
                ProfileLoader cb = (ProfileLoader) this.callback;
                BlockChecker outerChecker = (BlockChecker) this.owner;
                Handler mainHandler = outerChecker.handler;
                FirebaseFirestore db = outerChecker.firestore;
                Exception ex;
                try {
                    CollectionReference messagesRef = db.collection("users").document(userIdStr)
                            .collection("chats").document(otherIdStr).collection("chats");
                    Task messagesTask = messagesRef.get();
                    QuerySnapshot messagesSnap = (QuerySnapshot) Tasks.await(messagesTask);
                    // Here the older flag selects whether image attachments are deleted too.
                    boolean deleteAttachments = this.older;

                    try {

                        if (deleteAttachments) {
                            ArrayList<Task<?>> imgDeletes = new ArrayList<>();
                            Iterator docIterator = messagesSnap.iterator();

                            while (docIterator.hasNext()) {
                                QueryDocumentSnapshot doc = (QueryDocumentSnapshot) docIterator.next();
                                String url = doc.getString("chat_image");
                                // Images are deleted first. A bad URL or a failed delete does not
                                // stop the message deletes.
                                if (url != null && !url.isEmpty()) {
                                    try {
                                        Task deleteTask = FirebaseStorage.getInstance().getReferenceFromUrl(url).delete();
                                        imgDeletes.add(deleteTask);
                                    } catch (Exception exx) {
                                        // ignore single failure
                                    }
                                }
                            }

                            if (!imgDeletes.isEmpty()) {
                                Task allDeletesTask = Tasks.whenAll(imgDeletes);

                                try {
                                    Tasks.await(allDeletesTask);
                                } catch (Exception exx) {
                                    // ignore partial failures
                                }
                            }
                        }

                        List<DocumentSnapshot> docs = messagesSnap.getDocuments();
                        int batchOffset = 0;

                        // Firestore write batches are committed in slices of 500 deletes
                        while (batchOffset < docs.size()) {
                            WriteBatch batch = db.batch();
                            // 1203 messages commit as 500, 500 and 203. Each batch is awaited
                            // before the next one starts.
                            int end = batchOffset + 500;
                            List slice = docs.subList(batchOffset, Math.min(end, docs.size()));

                            Iterator sliceIterator = slice.iterator();

                            while (sliceIterator.hasNext()) {

                                DocumentSnapshot d = (DocumentSnapshot) sliceIterator.next();
                                batch.delete(d.getReference());

                            }

                            Task batchCommit = batch.commit();
                            Tasks.await(batchCommit);
                            batchOffset += 500;
                        }

                        // finally delete the chat doc
                        Task<Void> delChat = db.collection("users").document(userIdStr)
                                .collection("chats").document(otherIdStr).delete();

                        // The chat document is deleted last, so a failed batch leaves it in place
                        // and the error is reported.
                        Tasks.<Void>await(delChat);
                        mainHandler.post(new EmptyProfileRunnable(cb, 1));
                        return;
                    } catch (Exception exx) {
                        ex = exx;
                    }
                } catch (Exception exx) {
                    ex = exx;
                }
                // Any failure from the read, a batch or the chat delete reaches the callback on
                // the main handler.
                mainHandler.post(new ProfileErrorRunnable(cb, ex, 0));
                return;
        }
    }
}
