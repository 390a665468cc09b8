package app.listeners;

import com.google.android.gms.tasks.OnFailureListener;

// Failure listeners merged by R8 (row, kind) of the admin user search: 1 = the user's profile could not be loaded, 2 = not saved
public final class UserSearchFailureListener implements OnFailureListener {
    public final ProfileEditPresenter holder;
    public final int kind;

    public UserSearchFailureListener(ProfileEditPresenter holder, int kind) {
        this.holder = holder;
        this.kind = kind;
    }

    @Override
    public final void onFailure(Exception e) {
        holder.postStatus((kind == 1 ? "Error loading profile: " : "Error saving profile: ") + e.getMessage());
    }
}
