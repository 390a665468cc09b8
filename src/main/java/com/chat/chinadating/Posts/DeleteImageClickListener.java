/*
 * Handles a dialog button that removes the post_image field from the holder's post document in
 * Firestore. Success and failure are both routed to one callback object built from the holder, and
 * postId is read at click time.
 */
package com.chat.chinadating.Posts;

import android.content.DialogInterface;

import androidx.lifecycle.I_2;

import app.chat.handlers.FailureDispatcher;
import app.listeners.FirestoreResultHandler;

import com.google.firebase.firestore.FieldValue;

// Listener para eliminar imagen de la publicación.
public final class DeleteImageClickListener implements DialogInterface.OnClickListener {

    public final PostViewHolder holder;

    public DeleteImageClickListener(PostViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        PostViewHolder holder = this.holder;
        String postId = holder.postId;
        // The same callback receives both outcomes, each wrapped with its own dispatch code.
        I_2 callback = new I_2(holder, 29);
        ((UserPostsActivity) holder.host.target).repository.cache.firestore
                .collection("posts")
                .document(postId)
                .update("post_image", FieldValue.delete())
                .addOnSuccessListener(new FirestoreResultHandler(callback, 18))
                .addOnFailureListener(new FailureDispatcher(callback, 16));
    }
}
