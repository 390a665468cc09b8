package app.posts;

import cache.CacheMap;
import callables.ValueCallable;
import callbacks.CacheListener;
import app.chat.handlers.FailureDispatcher;
import app.listeners.DispatchCallback;
import app.listeners.MultiSuccessListener;
import queries.QueryFetch;
import reactive.ChainedChatSource;
import reactive.ChatSource;
import reactive.ChatSourceOp;
import reactive.ErrorChatSource;
import reactive.MappedChatSource;
import schedulers.IoScheduler;
import time.PostTime;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.Source;

import java.util.concurrent.atomic.AtomicInteger;

public final class PostRepository {

    public final FirebaseFirestore firestore;
    public final CacheMap<String, Object> postCache = new CacheMap(300);
    public final AtomicInteger pendingCount = new AtomicInteger(0);
    private final int MAX_PENDING = 5;

    public PostRepository(FirebaseFirestore fs) { this.firestore = fs; }

    public final ChatSource loadPosts(DocumentSnapshot last, PostTime ts) {
        AtomicInteger cnt = pendingCount;
        ChatSource result;
        if (cnt.incrementAndGet() > MAX_PENDING) {
            cnt.decrementAndGet();
            Exception error = new Exception("Too many pending operations");
            ValueCallable errorSupplier = new ValueCallable(error, 4);
            result = new ErrorChatSource(errorSupplier, 1).runOn(IoScheduler.INSTANCE);
        } else {
            Query query;
            if (ts != null && ts.value > 0L) {
                Query base = this.firestore.collection("posts").whereGreaterThan("post_date", ts);
                query = base.orderBy("post_date", Query.Direction.DESCENDING).limit(8L);
            } else {
                Query ordered = this.firestore.collection("posts").orderBy("post_date", Query.Direction.DESCENDING).limit(8L);
                query = last != null ? ordered.startAfter(last) : ordered;
            }

            QueryFetch fetch = new QueryFetch(query, Source.SERVER, 1);
            ChatSourceOp fetchSource = new ChatSourceOp(fetch, 0);
            DispatchCallback dispatch = new DispatchCallback(27, this, query);
            MappedChatSource mapped = new MappedChatSource(fetchSource, dispatch, 3);
            CacheListener counterRelease = new CacheListener(cnt, 26);
            ChatSource counted = new ChatSource(mapped, counterRelease, 1);
            CacheListener cacheUpdate = new CacheListener(this, 27);
            result = new ChainedChatSource(counted, cacheUpdate, 1).runOn(IoScheduler.INSTANCE);
        }

        return result;
    }

    public final void deletePost(String postUid, androidx.lifecycle.I_2 observer) {
        if (postUid != null && !postUid.trim().isEmpty())
            firestore.collection("posts").document(postUid).delete()
                    .addOnSuccessListener(new MultiSuccessListener(this, postUid, observer, 6, false))
                    .addOnFailureListener(new FailureDispatcher(observer, 15));
    }
}
