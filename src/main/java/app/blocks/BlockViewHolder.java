package app.blocks;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import H1.ActivityBinding;

import refs.ActivityRef;

// Row holder of the blocked-users list; recycled marks a row gone (recycled or being removed), loaded a row that is busy.
public final class BlockViewHolder extends RecyclerView.ViewHolder {
    public final ActivityBinding binding;
    public final ActivityRef activityRef;
    public final Context context;
    public boolean recycled = false;
    public boolean loaded = false;

    public BlockViewHolder(ActivityBinding binding, ActivityRef activityRef) {
        super(binding.root);
        this.binding = binding;
        this.activityRef = activityRef;
        this.context = binding.root.getContext();
    }
}
