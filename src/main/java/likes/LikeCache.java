package likes;

import app.posts.LikeState;
import app.posts.PostAdapterListener;

import androidx.collection.LruCache;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

// The like states of the feed's posts: like count, the user's like, comment count (from posts/{id}/likes and /comments)
public final class LikeCache {
    // Post id -> fetch running
    public ConcurrentHashMap pending;
    // Post id -> LikeState
    public LruCache states;
    public FirebaseFirestore firestore;
    public String userId;

    // Hands the post's state to the callback: the cached one unless force, else fetched (one fetch per post at a time)
    public final void fetch(String postUid, boolean force, PostAdapterListener callback) {
        if (postUid == null || callback.isNotBusy()) return;
        LikeState cached = (LikeState) states.get(postUid);
        if (cached != null && !force) {
            callback.refreshData();
            return;
        }
        if (pending.putIfAbsent(postUid, Boolean.TRUE) != null) return;
        Task likes = firestore.collection("posts").document(postUid).collection("likes").get();
        Task comments = firestore.collection("posts").document(postUid).collection("comments").get();
        Tasks.whenAllComplete(likes, comments).addOnCompleteListener(done -> {
            pending.remove(postUid);
            if (!likes.isSuccessful() || !comments.isSuccessful() || callback.isNotBusy()) return;
            boolean liked = false;
            List<DocumentSnapshot> docs = ((QuerySnapshot) likes.getResult()).getDocuments();
            for (DocumentSnapshot doc : docs) {
                if (doc.getId().equals(userId)) liked = true;
            }
            int total = ((QuerySnapshot) comments.getResult()).size();
            states.put(postUid, new LikeState(docs.size(), liked, total));
            callback.setItemState(docs.size(), liked, total);
        });
    }
}
