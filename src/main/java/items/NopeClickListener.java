package items;

import android.view.View;

import app.profile.tasks.ProfileRepository;

import callbacks.CacheListener;

// Clicks of a Nopes row (R8 merged both): 0 = the row opens the user's profile, 1 = the discard text removes the nope.
public final class NopeClickListener implements View.OnClickListener {
    public final NopeViewHolder holder;
    public final String userId;
    public final int mode;

    public NopeClickListener(NopeViewHolder holder, String userId, int mode) {
        this.mode = mode;
        this.holder = holder;
        this.userId = userId;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0 -> {
                if (!holder.bound) {
                    ProfileRepository.getInstance(holder.context).requestProfile(userId, new CacheListener(holder, 21));
                }
            }
            default -> {
                if (!holder.bound) {
                    holder.callback.onSearchQuery(userId);
                }
            }
        }
    }
}
