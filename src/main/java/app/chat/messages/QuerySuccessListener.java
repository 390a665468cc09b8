/*
 * Handles a successful page query. When documents came back and the adapter is still loading, each
 * document is deserialized and kept only if its key is not yet in seenKeys; the new messages are
 * cached through MessageUpdateTask type 1, the kept and new messages are inserted together, and
 * the cursor for the direction is moved. Otherwise the adapter's hasNewer or hasOlder flag is
 * cleared. The loading flag passed in is cleared in every case.
 */
package app.chat.messages;

import com.chat.chinadating.Message.MessageClass;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** Merges cached messages with the documents of a Firestore query result. */
public final class QuerySuccessListener implements OnSuccessListener {
    public final MessageAdapter chat;
    public final List existing;
    public final HashSet seenKeys;
    /**
     * Holds the constructor's appendNew direction flag: true updates newestSnapshot and hasNewer,
     * false updates oldestSnapshot and hasOlder.
     */
    public final boolean isFirstPage;
    public final AtomicBoolean loading;

    public QuerySuccessListener(MessageAdapter chat, ArrayList existing, HashSet seenKeys, boolean appendNew, AtomicBoolean loading) {

        this.chat = chat;
        this.existing = existing;
        this.seenKeys = seenKeys;
        this.isFirstPage = appendNew;
        this.loading = loading;
    }

    @Override
    public final void onSuccess(Object result) {
        List existing = this.existing;
        HashSet seenKeys = this.seenKeys;
        AtomicBoolean loading = this.loading;
        QuerySnapshot snap = (QuerySnapshot) result;
        MessageAdapter c = this.chat;
        c.getClass();

        try {
            List<DocumentSnapshot> docs = snap.getDocuments();
            boolean isEmpty = docs.isEmpty();
            boolean appendNew = this.isFirstPage;
            // The adapter's own loading flag is checked here; the flag passed in is the one
            // released at the end.
            boolean needsInsert = (!isEmpty && c.loading.get());

            if (needsInsert) {
                int existingSize = existing.size();
                int docCount = docs.size();
                ArrayList<MessageClass> merged = new ArrayList<>(existingSize + docCount);
                merged.addAll(existing);
                ArrayList<MessageClass> fresh = new ArrayList<>(docCount);
                int len = docs.size();
                for (int j = 0; j < len; j++) {

                    try {
                        DocumentSnapshot doc = (DocumentSnapshot) docs.get(j);
                        MessageClass msg = doc.toObject(MessageClass.class);
                        if (msg != null) {
                            String key = MessageKeys.buildKey(msg);
                            // seenKeys.add returns false for a key already present, so a document
                            // matching a kept message or an earlier document is added once.
                            if (key != null && seenKeys.add(key)) {
                                merged.add(msg);
                                fresh.add(msg);
                            }
                        }
                    } catch (Exception ignore) {

                    }
                }

                if (!fresh.isEmpty()) {

                    MessageAdapter dummyC = c;
                    MessageUpdateTask runnable = new MessageUpdateTask(dummyC, fresh, 1);
                    MessageAdapter.singleExecutor.execute(runnable);

                }

                // merged lists the previously kept messages first, then the new ones in document
                // order.
                c.insertMessages(merged, appendNew);

                if (appendNew) {
                    // The first document becomes the newest cursor in this direction; otherwise
                    // the last document becomes the oldest.
                    c.newestSnapshot = docs.get(0);
                } else {
                    c.oldestSnapshot = docs.get(docs.size() - 1);
                }

            } else if (appendNew) {
                // An empty result, or an adapter no longer loading, marks no newer messages.
                c.hasNewer = false;
            } else {
                c.hasOlder = false;
            }

        } catch (Exception e) {

        } finally {
            // Releasing the flag in finally lets the next load start even after an exception.
            loading.set(false);
        }

    }
}
