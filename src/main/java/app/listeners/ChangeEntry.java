package app.listeners;

import com.chat.chinadating.Start.LocationActivity;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.Map;

import app.profile.tasks.ProfileRepository;

// Success listeners merged by R8 (owner, repository, changes, kind, flag): 3 = after the location was saved, the cached
// profile of the user (LocationActivity) takes the new location fields
public final class ChangeEntry implements OnSuccessListener {
    public final Object owner;
    public final Object repository;
    public final Object changes;
    public final int kind;
    public final boolean flag;

    public ChangeEntry(Object owner, Object repository, Object changes, int kind, boolean flag) {
        this.owner = owner;
        this.repository = repository;
        this.changes = changes;
        this.kind = kind;
        this.flag = flag;
    }

    @Override
    public final void onSuccess(Object result) {
        LocationActivity activity = (LocationActivity) owner;
        if (activity.currentUser != null) {
            ((ProfileRepository) repository).updateProfile(activity.currentUser.getUid(), (Map) changes, null);
        }
    }
}
