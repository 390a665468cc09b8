/*
 * Handles a dialog button that writes the trimmed text of an EditText into one field of the
 * holder's post document in Firestore. The write happens only if the holder is not locked. Success
 * and failure both go to a PopupMenuWrapper built from the holder, the field and the new value.
 */
package com.chat.chinadating.Posts;

import android.content.DialogInterface;
import android.widget.EditText;

import app.chat.handlers.FailureDispatcher;
import app.listeners.FirestoreResultHandler;
import menus.PopupMenuWrapper;

// Listener para editar campos de la publicación desde el diálogo de edición.
public final class EditPostClickListener implements DialogInterface.OnClickListener {

    public final PostViewHolder holder;
    public final String field;
    public final EditText input;

    public EditPostClickListener(PostViewHolder holder, String field, EditText input) {
        this.holder = holder;
        this.field = field;
        this.input = input;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The text is trimmed before the lock check, and an empty input is written as an empty
        // string rather than skipped.
        String updated = input.getText().toString().trim();
        // While the holder is locked, the click has no effect.
        if (!holder.locked) {
            String postId = holder.postId;
            PopupMenuWrapper callback = new PopupMenuWrapper(holder, field, updated);
            ((UserPostsActivity) holder.host.target).repository.cache.firestore
                    .collection("posts")
                    .document(postId)
                    .update(field, updated)
                    .addOnSuccessListener(new FirestoreResultHandler(callback, 19))
                    .addOnFailureListener(new FailureDispatcher(callback, 18));
        }
    }
}
