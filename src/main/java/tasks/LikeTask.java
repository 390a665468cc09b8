package tasks;

import app.posts.PostItemTask;
import app.posts.PostViewHolder;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FieldValue;

import java.util.HashMap;

// Tag 1: writes the user's like of a post (posts/{id}/likes/{uid}), or removes it when the post was liked;
// then the row fetches its state again (PostItemTask 1/3), or takes the toggle back on failure (2/4)
public final class LikeTask implements Runnable {
    public final int tag;
    public final PostViewHolder holder;
    public final String postUid;
    public final boolean wasLiked;

    public LikeTask(int tag, PostViewHolder holder, String postUid, boolean wasLiked) {
        this.tag = tag;
        this.holder = holder;
        this.postUid = postUid;
        this.wasLiked = wasLiked;
    }

    @Override
    public final void run() {
        String userId = holder.dataCache.userId;
        if (postUid == null || userId == null) return;
        DocumentReference like = holder.dataCache.firestore.collection("posts").document(postUid)
                .collection("likes").document(userId);
        if (wasLiked) {
            like.delete()
                    .addOnSuccessListener(v -> new PostItemTask(holder, 3).run())
                    .addOnFailureListener(e -> new PostItemTask(holder, 4).run());
        } else {
            HashMap<String, Object> data = new HashMap<>();
            data.put("likes_on", FieldValue.serverTimestamp());
            like.set(data)
                    .addOnSuccessListener(v -> new PostItemTask(holder, 1).run())
                    .addOnFailureListener(e -> new PostItemTask(holder, 2).run());
        }
    }
}
