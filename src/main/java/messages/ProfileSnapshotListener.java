/*
 * Hands each snapshot of a watched document to the message screen's callback through a
 * DispatchTask of kind 5. The task's run is called directly, so it runs synchronously inside the
 * event callback rather than being posted.
 */
package messages;

import app.chat.messages.BlockChecker;
import app.chat.messages.DispatchTask;
import app.chat.messages.MessageLoadCallback;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;

// The chat partner's user document while MessageActivity is shown: its user_status goes to the header (DispatchTask 5)
public final class ProfileSnapshotListener implements EventListener<DocumentSnapshot> {
    public final BlockChecker repository;
    public final MessageLoadCallback callback;

    public ProfileSnapshotListener(BlockChecker repository, MessageLoadCallback callback) {
        this.repository = repository;
        this.callback = callback;
    }

    @Override
    public final void onEvent(DocumentSnapshot snapshot, FirebaseFirestoreException error) {
        // Errors, null snapshots and documents that do not exist are dropped silently, so nothing
        // is dispatched and the last shown state stays.
        if (error != null || snapshot == null || !snapshot.exists()) return;
        new DispatchTask(5, callback, snapshot).run();
    }
}
