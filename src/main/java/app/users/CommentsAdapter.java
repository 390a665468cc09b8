package app.users;

import androidx.recyclerview.widget.RecyclerView;

import app.holder.TypedHolder;

/** Follow-up of a users-grid refresh that brought new users (kind 1): the grid goes back to its top to show them. */
public final class CommentsAdapter implements Runnable {
    public final TypedHolder owner;
    public final int kind;

    public CommentsAdapter(TypedHolder owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void run() {
        UsersFragment fragment = (UsersFragment) owner.target;
        if (fragment.isReady()) {
            ((RecyclerView) fragment.binding.recyclerView).smoothScrollToPosition(0);
        }
    }
}
