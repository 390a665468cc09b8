/*
 * Fills a WriteBatch with the three writes of a new match. The target's name and thumbnail go
 * under the current user's collectionNames[4] subcollection, keyed by the target's id. The current
 * user's name and thumbnail go under the target's subcollection, keyed by the current user's id. A
 * notice with sender and receiver goes under collectionNames[5].
 */
package app.matches.tasks;

import com.google.firebase.firestore.WriteBatch;

import java.util.HashMap;

// Writes a match into the batch: the user in my matches, me in the user's matches, and the match notice
public final class ChatsComparator implements callbacks.ArgumentHolder {
    public final ChatController owner;
    public final String targetName, targetThumb, name, thumb, targetUserId;

    public ChatsComparator(ChatController owner, String targetName, String targetThumb, String name, String thumb, String targetUserId) {
        this.owner = owner; this.targetName = targetName; this.targetThumb = targetThumb;
        this.name = name; this.thumb = thumb; this.targetUserId = targetUserId;
    }

    @Override
    public final void accept(Object val) {
        ChatController c = owner; WriteBatch b = (WriteBatch) val;
        String[] names = ChatController.collectionNames;
        HashMap<String, Object> mine = c.buildUserMap("match_on", "match_nm", targetName, "match_im", targetThumb);
        HashMap<String, Object> theirs = c.buildUserMap("match_on", "match_nm", name, "match_im", thumb);
        HashMap<String, Object> notice = c.buildUserMap("match_on", "user_sender", c.currentUserId, "user_receiver", targetUserId);
        // The three maps return to the controller through recycleMap in finally, even if a set
        // call throws. Nothing is committed here.
        try {
            b.set(c.userSubcollection(c.currentUserId, names[4]).document(targetUserId), mine);
            b.set(c.userSubcollection(targetUserId, names[4]).document(c.currentUserId), theirs);
            // document() with no path gives the notice a generated id, so each match adds a new
            // notice instead of overwriting one.
            b.set(c.firestore.collection(names[5]).document("match").collection(names[5]).document(), notice);
        } finally { c.recycleMap(mine); c.recycleMap(theirs); c.recycleMap(notice); }
    }
}
