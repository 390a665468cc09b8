/*
 * Success listener for the user and interaction queries. Modes 0 and 2 receive a list of two
 * QuerySnapshots from Tasks.whenAllSuccess, from the owner's second and third subcollections in
 * that order, and hand them to processUsersAsync with UsersRunnable mode 7. Mode 1 receives a
 * single users snapshot. Each mode checks isLoadAllowed first; only mode 1 does anything when it
 * is false, resetting loadState to 0.
 */
package app.matches.tasks;

import app.listeners.UiTaskRunner;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.List;

public final class QueryResultHandler implements OnSuccessListener {
    public final int mode;
    public final ChatController owner;

    /** Tag 0: cached interaction lists, loaded from the server when both are empty, Tag 1: post a users snapshot to the main thread, other tags: server interaction lists */
    public QueryResultHandler(ChatController owner, int mode) { this.mode = mode; this.owner = owner; }

    @Override
    public final void onSuccess(Object result) {
        switch (mode) {
            case 0:
                ChatController c = owner; List<?> iaTasks = (List<?>) result;
                if (c.isLoadAllowed()) {
                    QuerySnapshot ls = (QuerySnapshot) iaTasks.get(0);
                    QuerySnapshot us = (QuerySnapshot) iaTasks.get(1);
                    // Cache results are used when at least one list has documents; for example, an
                    // empty first list and a second list with 3 documents still go to
                    // processUsersAsync.
                    if ((ls != null && !ls.isEmpty()) || (us != null && !us.isEmpty())) {
                        c.processUsersAsync(ls, us, new UsersRunnable(c, 7));
                    } else {
                        // Both lists are null or empty, so the same two subcollections are read
                        // from the server, and their result comes back through mode 2.
                        Tasks.whenAllSuccess(c.userSubcollection(c.currentUserId, ChatController.collectionNames[1]).get(), c.userSubcollection(c.currentUserId, ChatController.collectionNames[2]).get())
                                .addOnSuccessListener(new QueryResultHandler(c, 2)).addOnFailureListener(new QueryFailureHandler(c, 1));
                    }
                }
                break;
            case 1:
                c = owner; QuerySnapshot snap = (QuerySnapshot) result;
                if (c.isLoadAllowed()) {
                    // The snapshot is handled on the main thread through UiTaskRunner; when
                    // loading is not allowed, loadState goes back to 0 and the snapshot is
                    // dropped.
                    ChatController.mainHandler.post(new UiTaskRunner(18, c, snap));
                } else c.loadState.set(0);
                break;
            default:
                c = owner; List<?> sTasks = (List<?>) result;
                if (c.isLoadAllowed()) c.processUsersAsync((QuerySnapshot) sTasks.get(0), (QuerySnapshot) sTasks.get(1), new UsersRunnable(c, 7));
                break;
        }
    }
}
