/*
 * Holds the views, Firestore handle and changeable per-row state (postId, userId, busy, dismissed)
 * for one post row, and offers operations that read or write posts/{postId}. Each operation does
 * nothing while postId is empty, and the results go to separate listener classes.
 */
package app.listeners;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import app.holder.TypedHolder;
import databinding.PostBinding;
import com.chat.chinadating.R;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.Date;
import java.util.HashMap;

public final class PostViewHolder extends RecyclerView.ViewHolder {

    public final FirebaseFirestore firestore;
    public final TypedHolder host;
    public final Context context;
    /**
     * busy blocks the menu actions and the date update; dismissed is set once the row has been
     * hidden by a report action.
     */
    public boolean busy = false;
    public final PostBinding binding;
    public boolean dismissed = false;
    public String postId;
    public String userId;

    public PostViewHolder(PostBinding postBinding, FirebaseFirestore firestore, TypedHolder host) {
        super(postBinding.root);
        this.binding = postBinding;
        this.firestore = firestore;
        this.host = host;
        this.context = postBinding.root.getContext();
        ImageView imageView = postBinding.image;
        // 0 is View.VISIBLE.
        imageView.setVisibility(0);
        imageView.setImageResource(R.drawable.ic_option);
        postBinding.avatar.setImageResource(R.drawable.ic_trash);
        View view = postBinding.reportButton;
        view.setClickable(true);
        view.setFocusable(true);
        TypedValue typedValue = new TypedValue();
        // Resolves the theme's selectableItemBackground so the now clickable report button gives
        // touch feedback.
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
        view.setBackgroundResource(typedValue.resourceId);
    }

    /**
     * Moves the likes subcollection from targetCount documents to newCount. For example, 5→8
     * writes 3 empty documents with generated ids and shows "Added 3 likes", while 5→2 queries 3
     * documents and hands them to LikesRemovalListener with diff 3.
     */
    public final void adjustLikes(int targetCount, int newCount) {
        if (!TextUtils.isEmpty(postId)) {
            Context ctx = context;
            if (targetCount == newCount) {
                Toast.makeText(ctx, "No change needed", 0).show();
                return;
            }
            CollectionReference likesRef = firestore.collection("posts").document(postId).collection("likes");

            if (newCount > targetCount) {
                int diff = newCount - targetCount;
                for (int i = 0; i < diff; i++) {
                    // Each set is a separate, unawaited write, so the toast appears before the
                    // writes finish and a failed write is not reported.
                    likesRef.document().set(new HashMap<>());
                }
                Toast.makeText(ctx, "Added " + diff + " likes", 0).show();
            } else {
                int diff = targetCount - newCount;
                likesRef.limit(diff)
                        .get().addOnSuccessListener(new LikesRemovalListener(this, diff, 0));
            }
        }
    }

    public final void editField(String field, String title, boolean multiline) {
        if (!TextUtils.isEmpty(postId)) {
            // Reads the post first; PostUpdateListener receives the snapshot along with the field,
            // title and multiline flag.
            firestore.collection("posts").document(postId)
                    .get()
                    .addOnSuccessListener(new PostUpdateListener(this, field, title, multiline))
                    .addOnFailureListener(new PostFailureListener(this, 0));
        }
    }

    public final void updatePostDate(Date date) {
        // Skipped while busy; SuccessDispatcher kind 2 receives the written date when the update
        // succeeds.
        if (!TextUtils.isEmpty(postId) && !busy) {
            HashMap<String, Object> updates = new HashMap<>();
            updates.put("post_date", date);
            firestore.collection("posts").document(postId)
                    .update(updates)
                    .addOnSuccessListener(new SuccessDispatcher(2, this, date))
                    .addOnFailureListener(new PostFailureListener(this, 3));
        }
    }
}
