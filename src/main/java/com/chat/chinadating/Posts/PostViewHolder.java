/*
 * Holds the views for one post row of a RecyclerView. The constructor hides the post image, sets
 * default image resources and gives the clickable area the theme's selectable background. The
 * dialog listeners read postId, locked and host from the holder, and fetchPost reads the post
 * document from Firestore.
 */
package com.chat.chinadating.Posts;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

import app.chat.handlers.FailureDispatcher;
import app.listeners.SuccessDispatcher;
import app.ui.DelegatingCallback;

import bindings.PostBinding;

import results.StringCallback;

import androidx.recyclerview.widget.RecyclerView;

public final class PostViewHolder extends RecyclerView.ViewHolder {
    /**
     * This is the document id of the bound post; the Firestore calls here and in the dialog
     * listeners use it directly, so it must be set before any of them run.
     */
    public String postId;
    public final PostBinding binding;
    public final Context context;
    /**
     * While true, EditPostClickListener skips its update.
     */
    public boolean locked = false;
    public boolean selected = false;
    /**
     * host.target is cast to UserPostsActivity to reach the repository's Firestore instance.
     */
    public final DelegatingCallback host;

    public PostViewHolder(PostBinding binding, DelegatingCallback host) {
        super(binding.root);
        this.binding = binding;
        this.host = host;
        this.context = binding.root.getContext();
        // The view setup runs only when the root view has a context.
        if (context != null) {
            binding.postImage.setVisibility(View.GONE);
            binding.postImage.setImageResource(2131231075);
            binding.badge.setImageResource(2131231076);
            binding.clickable.setClickable(true);
            binding.clickable.setFocusable(true);
            TypedValue outValue = new TypedValue();
            // Resolving with resolveRefs set to true yields a drawable resource id in
            // outValue.resourceId.
            context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
            binding.clickable.setBackgroundResource(outValue.resourceId);
        }
    }

    /**
     * Lee el documento de la publicación desde Firestore y entrega el resultado al callback
     * junto con el campo y el valor indicados.
     */
    public final void fetchPost(String field, String value, boolean isImage) {
        // One callback receives both the success and failure paths, and the field is also passed
        // to the success dispatcher.
        StringCallback callback = new StringCallback(this, field, value, isImage);
        ((UserPostsActivity) host.target).repository.cache.firestore
                .collection("posts")
                .document(postId)
                .get()
                .addOnSuccessListener(new SuccessDispatcher(16, callback, field))
                .addOnFailureListener(new FailureDispatcher(callback, 17));
    }
}
