/*
 * Builds the Firestore query for one page of the users collection from a LoadRequest. It also
 * holds the pieces shared by page loads: a three-permit semaphore and an LRU of up to 150 entries,
 * which LoadMapper fills by document id.
 */
package paging;

import android.util.LruCache;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;

import java.util.concurrent.Semaphore;

import app.users.ResultDispatcher;

/** The users grid's repository: builds the page queries (DispatchCallback.get runs them) and keeps the users seen. */
public final class QueryLoader {
    public static final int PAGE_SIZE = 20;

    public final FirebaseFirestore firestore;
    public final ResultDispatcher dispatcher;
    public final Semaphore permits = new Semaphore(3);
    public final LruCache cache = new LruCache(150);

    public QueryLoader(FirebaseFirestore firestore, ResultDispatcher dispatcher) {
        this.firestore = firestore;
        this.dispatcher = dispatcher;
    }

    public Query buildQuery(LoadRequest request) {
        Query query = firestore.collection("users");
        // Each equality filter applies only when its flag is set and its field or value is
        // non-null. The location filter checks only locationField and passes location as it is.
        if (request.byGender && request.gender != null) {
            query = query.whereEqualTo("user_gender", request.gender);
        }
        if (request.byLocation && request.locationField != null) {
            query = query.whereEqualTo(request.locationField, request.location);
        }
        if (request.since != null) {
            query = query.whereGreaterThan("user_online", request.since);
        }
        // The optional user_online lower bound and this ordering use the same field, which a
        // Firestore range filter requires. startAfter resumes after the previous page's last
        // document, and limit caps each page at 20.
        query = query.orderBy("user_online", Query.Direction.DESCENDING);
        if (request.after != null) {
            query = query.startAfter(request.after);
        }
        return query.limit(PAGE_SIZE);
    }
}
