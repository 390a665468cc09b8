/*
 * Failure listener for the interaction and user loads. Mode 0 handles a failed cache read by
 * querying the same two subcollections from the server, with QueryResultHandler mode 2 on success
 * and this class in mode 1 on failure. Mode 1 and other modes only show an error.
 */
package app.matches.tasks;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Tasks;

public final class QueryFailureHandler implements OnFailureListener {
    public final int mode;
    public final ChatController owner;

    /** Tag 0: load the interaction lists from the server instead of the cache, Tag 1: interactions failed, other tags: users failed */
    public QueryFailureHandler(ChatController owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onFailure(Exception e) {
        switch (mode) {
            case 0:
                ChatController c = owner;
                // The server read uses failure mode 1 instead of 0, so if it fails the chain ends
                // with an error instead of retrying again.
                Tasks.whenAllSuccess(c.userSubcollection(c.currentUserId, ChatController.collectionNames[1]).get(), c.userSubcollection(c.currentUserId, ChatController.collectionNames[2]).get())
                        .addOnSuccessListener(new QueryResultHandler(c, 2)).addOnFailureListener(new QueryFailureHandler(c, 1));
                break;
            case 1:
                c = owner;
                c.showError("Failed to load interactions");
                break;
            default:
                c = owner;
                c.showError("Failed to load users");
                break;
        }
    }
}
