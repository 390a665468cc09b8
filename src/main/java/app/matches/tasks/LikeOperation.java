/*
 * Adds the three writes of a like to the WriteBatch passed to accept, so they are committed
 * together by whoever commits the batch. Each map comes from ChatController.buildUserMap and goes
 * back through recycleMap in the finally block, even when a set call throws.
 */
package app.matches.tasks;

import com.google.firebase.firestore.WriteBatch;

import java.util.HashMap;

// Writes a like into the batch: the user in my loves, me in the user's likes (with my name and thumbnail), and the like notice
public final class LikeOperation implements callbacks.ArgumentHolder {
    public final ChatController owner;
    public final String name, thumb, userId, targetUserId;

    public LikeOperation(ChatController owner, String name, String thumb, String userId, String targetUserId) {
        this.owner = owner; this.name = name; this.thumb = thumb; this.userId = userId; this.targetUserId = targetUserId;
    }

    @Override
    public final void accept(Object val) {
        // val must be a WriteBatch; any other type throws ClassCastException before a map is
        // built.
        ChatController c = owner; WriteBatch b = (WriteBatch) val;
        String[] names = ChatController.collectionNames;
        HashMap<String, Object> loved = c.buildUserMap("likes_on");
        HashMap<String, Object> liked = c.buildUserMap("likes_on", "likes_nm", name, "likes_im", thumb);
        HashMap<String, Object> notice = c.buildUserMap("likes_on", "user_sender", userId, "user_receiver", targetUserId);
        try {
            b.set(c.userSubcollection(userId, names[1]).document(targetUserId), loved);
            b.set(c.userSubcollection(targetUserId, names[3]).document(userId), liked);
            // document() with no id gives each notice a new generated id, so repeated likes add
            // notices rather than overwrite one.
            b.set(c.firestore.collection(names[5]).document("like").collection(names[5]).document(), notice);
        } finally { c.recycleMap(loved); c.recycleMap(liked); c.recycleMap(notice); }
    }
}
