/*
 * Holds a support-request row's binding, its click callback and the Context taken from the
 * binding's root view, which is also the view handed to RecyclerView.ViewHolder.
 */
package app.listeners;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import callbacks.CommentsActivityHolder;
import popup.j1_2;

/** Support-request row of SupportActivity's ReportAdapter. */
public final class SupportViewHolder extends RecyclerView.ViewHolder {
    public final j1_2 binding;
    public final CommentsActivityHolder callback;
    public final Context context;
    public String userId;
    public boolean recycled = false;

    public SupportViewHolder(j1_2 binding, CommentsActivityHolder callback) {
        super(binding.a);
        this.binding = binding;
        this.callback = callback;
        this.context = binding.a.getContext();
    }
}
