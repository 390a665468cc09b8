/*
 * Mode 0 turns the current user's profile document into the owner's filter state and a users Query
 * ordered by user_online descending. It then loads the profile image and starts a cache read of
 * the two interaction subcollections, which QueryResultHandler and QueryFailureHandler mode 0
 * continue. Other modes pass a QuerySnapshot straight to processUsers. isLoadAllowed is checked
 * before the work and again before the interaction read.
 */
package app.matches.tasks;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.Source;

public final class SnapshotConsumer implements callbacks.ArgumentHolder {
    public final int mode;
    public final ChatController owner;

    /** Tag 0: read the own profile and build the users query, other tags: pass a query snapshot to processUsers */
    public SnapshotConsumer(ChatController owner, int mode) { this.mode = mode; this.owner = owner; }

    @Override
    public final void accept(Object val) {
        switch (mode) {
            case 0:
                ChatController c = owner; DocumentSnapshot snapshot = (DocumentSnapshot) val;
                if (c.isLoadAllowed()) {
                    c.displayName = snapshot.getString("show_location");
                    // Here loadingUsers marks an active location filter: show_location is set and
                    // is not "Anywhere".
                    c.loadingUsers = c.displayName != null && !c.displayName.equals("Anywhere");
                    if (c.loadingUsers) {
                        String city = snapshot.getString("user_city"); String state = snapshot.getString("user_state");
                        // The filter field is whichever profile field equals show_location,
                        // checking user_city first and then user_state; a value that matches
                        // neither falls back to user_country.
                        c.bio = c.displayName.equals(city) ? "user_city" : (c.displayName.equals(state) ? "user_state" : "user_country");
                    }
                    String sg = snapshot.getString("show_gender");
                    if (sg != null) {
                        // "Man" and "Woman" become "Male" and "Female" with refreshPending acting
                        // as the gender-filter flag; any other value turns the gender filter off.
                        if ("Man".equals(sg)) { c.location = "Male"; c.refreshPending = true; }
                        else if ("Woman".equals(sg)) { c.location = "Female"; c.refreshPending = true; }
                        else { c.location = "any"; c.refreshPending = false; }
                    } else {
                        String ug = snapshot.getString("user_gender");
                        // Without show_gender, the opposite of the user's own gender is used
                        // ("Male" gives "Female", anything else gives "Male"), and endReached
                        // marks that this default is written back further down.
                        if (ug != null) { c.location = ug.equals("Male") ? "Female" : "Male"; c.refreshPending = true; c.endReached = true; }
                    }
                    c.filterField = snapshot.getString("user_name"); c.filterValue = snapshot.getString("user_thumb");
                    Query q = c.firestore.collection(ChatController.collectionNames[0]).orderBy("user_online", Query.Direction.DESCENDING);
                    // The three branches add both filters, only gender, or only location; with
                    // neither flag set, the query keeps just the ordering.
                    if (c.loadingUsers && c.refreshPending) { q = q.whereEqualTo("user_gender", c.location); q = q.whereEqualTo(c.bio, c.displayName); }
                    else if (!c.loadingUsers) { if (c.refreshPending) q = q.whereEqualTo("user_gender", c.location); }
                    else q = q.whereEqualTo(c.bio, c.displayName);
                    c.userQuery = q;
                    String img = snapshot.getString("user_image");
                    if (img != null && c.binding != null) { try { c.glideRequests.load(img).into(c.binding.circle); } catch (Exception e) { c.showError("Operation failed"); } }
                    if (c.endReached) {
                        String g = snapshot.getString("user_gender");
                        // The written value uses show_gender's wording, so "Male" becomes "Woman";
                        // endReached is cleared right after, which makes it a one-time flag.
                        if (g != null) snapshot.getReference().update("show_gender", g.equals("Male") ? "Woman" : "Man");
                        c.endReached = false;
                    }
                    if (c.isLoadAllowed()) {
                        Query q1 = c.userSubcollection(c.currentUserId, ChatController.collectionNames[1]); Query q2 = c.userSubcollection(c.currentUserId, ChatController.collectionNames[2]);
                        // The cache is tried first; an empty pair of results or a failed cache
                        // read leads the handlers to read from the server.
                        Source ts = Source.CACHE;
                        Tasks.whenAllSuccess(q1.get(ts), q2.get(ts)).addOnSuccessListener(new QueryResultHandler(c, 0)).addOnFailureListener(new QueryFailureHandler(c, 0));
                    }
                }
                break;
            default:
                c = owner; QuerySnapshot qs = (QuerySnapshot) val;
                c.processUsers(qs);
                break;
        }
    }
}
