/*
 * Fills a Firestore write batch for the user in userId, relative to the owner's currentUserId.
 * Mode 0 adds one set in the current user's third named subcollection; other modes add five
 * deletes that span both users' subcollections.
 */
package app.matches.tasks;

import com.google.firebase.firestore.WriteBatch;

import java.util.HashMap;

public final class BatchWriter implements callbacks.ArgumentHolder {
    public final int mode;
    public final ChatController owner;
    public final String userId;

    /** Tag 0: store the user as noped, other tags: delete the interaction documents between both users */
    public BatchWriter(ChatController owner, String userId, int mode) { this.mode = mode; this.owner = owner; this.userId = userId; }

    @Override
    public final void accept(Object val) {
        switch (mode) {
            case 0:
                ChatController c = owner; WriteBatch b = (WriteBatch) val;
                HashMap<String, Object> m = c.buildUserMap("user_noped");
                // The map comes from buildUserMap and is handed back through recycleMap in the
                // finally block, so it is returned even when set throws.
                try { b.set(c.userSubcollection(c.currentUserId, ChatController.collectionNames[2]).document(userId), m); }
                finally { c.recycleMap(m); }
                break;
            default:
                c = owner; b = (WriteBatch) val;
                b.delete(c.userSubcollection(c.currentUserId, ChatController.collectionNames[1]).document(userId));
                b.delete(c.userSubcollection(c.currentUserId, ChatController.collectionNames[2]).document(userId));
                b.delete(c.userSubcollection(c.currentUserId, ChatController.collectionNames[4]).document(userId));
                // The last two deletes use the other user's subcollections with the current user's
                // id as the document id, mirroring the first three.
                b.delete(c.userSubcollection(userId, ChatController.collectionNames[4]).document(c.currentUserId));
                b.delete(c.userSubcollection(userId, ChatController.collectionNames[3]).document(c.currentUserId));
                break;
        }
    }
}
