/*
 * Loads pages of posts from Firestore as an RxJava Single and deletes single posts, limiting how
 * many loads can run at once with a shared counter. loadPosts reserves a slot in pendingCount
 * before it builds anything, then chooses between a "newer than this timestamp" query and a
 * cursor-paged query, eight posts per page. It fetches with Source.SERVER, recovers errors through
 * a DispatchCallback, and attaches a doFinally action bound to the counter and a doOnSuccess
 * action bound to the repository. The whole chain is subscribed on the io scheduler. deletePost
 * reports its outcome to the given observer through success and failure listeners.
 */
package app.posts;

import androidx.collection.LruCache;
import callbacks.CacheListener;
import app.chat.handlers.FailureDispatcher;
import app.listeners.DispatchCallback;
import app.listeners.MultiSuccessListener;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;
import com.google.firebase.Timestamp;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.Source;

import java.util.concurrent.atomic.AtomicInteger;

public final class PostRepository {

    public final FirebaseFirestore firestore;
    /**
     * Raw LruCache with sizeOf not overridden, so each entry counts as one and at most 300 entries
     * are kept before the least recently used are evicted.
     */
    public final LruCache<String, Object> cache = new LruCache(300);
    public final AtomicInteger pendingCount = new AtomicInteger(0);
    private final int MAX_PENDING = 5;

    public PostRepository(FirebaseFirestore fs) { this.firestore = fs; }

    public final Single loadPosts(DocumentSnapshot last, Timestamp ts) {
        AtomicInteger cnt = pendingCount;
        Single result;
        // Incrementing before the comparison makes the check and the reservation one atomic step.
        // With a limit of 5, five concurrent calls see 1 to 5 and proceed, while a sixth sees 6
        // and is rejected. The decrement gives the slot back, so the count reflects only loads
        // that are actually running.
        if (cnt.incrementAndGet() > MAX_PENDING) {
            cnt.decrementAndGet();
            Exception error = new Exception("Too many pending operations");
            CacheListener errorSupplier = new CacheListener(error, 4);
            result = Single.error(errorSupplier).subscribeOn(Schedulers.io());
        } else {
            Query query;
            // Only a positive timestamp selects the "newer than" query. A null timestamp, or one
            // with zero seconds, falls through to normal paging.
            if (ts != null && ts.getSeconds() > 0L) {
                Query base = this.firestore.collection("posts").whereGreaterThan("post_date", ts);
                query = base.orderBy("post_date", Query.Direction.DESCENDING).limit(8L);
            } else {
                Query ordered = this.firestore.collection("posts").orderBy("post_date", Query.Direction.DESCENDING).limit(8L);
                // A null cursor means the first page. Otherwise startAfter continues after the
                // last document of the previous page.
                query = last != null ? ordered.startAfter(last) : ordered;
            }

            Single fetchSource = com.bumptech.glide.d_2.l(query, Source.SERVER);
            DispatchCallback dispatch = new DispatchCallback(27, this, query);
            Single mapped = fetchSource.onErrorResumeNext(dispatch);
            CacheListener counterRelease = new CacheListener(cnt, 26);
            // doFinally runs on success, on error and on dispose. Placing it after
            // onErrorResumeNext means it runs once, after any recovery has finished.
            Single counted = mapped.doFinally(counterRelease);
            CacheListener cacheUpdate = new CacheListener(this, 27);
            result = counted.doOnSuccess(cacheUpdate).subscribeOn(Schedulers.io());
        }

        return result;
    }

    public final void deletePost(String postUid, androidx.lifecycle.I_2 observer) {
        // A null, empty or whitespace-only id issues no request, and the observer is never
        // notified.
        if (postUid != null && !postUid.trim().isEmpty())
            firestore.collection("posts").document(postUid).delete()
                    .addOnSuccessListener(new MultiSuccessListener(this, postUid, observer, 6, false))
                    .addOnFailureListener(new FailureDispatcher(observer, 15));
    }
}
