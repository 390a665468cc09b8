/*
 * Deletes each document in the fetched like query and then reports the count that was passed in.
 */
package app.listeners;

import android.widget.Toast;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

// Removes the fetched like documents of the admin post row (PostViewHolder.adjustLikes lowers the count)
public final class LikesRemovalListener implements OnSuccessListener {
    public final PostViewHolder holder;
    public final int count;
    public final int kind;

    public LikesRemovalListener(PostViewHolder holder, int count, int kind) {
        this.holder = holder;
        this.count = count;
        this.kind = kind;
    }

    @Override
    public final void onSuccess(Object result) {
        // Each delete is started without waiting for its result; the toast shows count, not the
        // number of documents found, so with count 5 and three documents it still reads "Removed 5
        // likes".
        for (DocumentSnapshot doc : ((QuerySnapshot) result).getDocuments()) {
            doc.getReference().delete();
        }
        Toast.makeText(holder.context, "Removed " + count + " likes", Toast.LENGTH_SHORT).show();
    }
}
