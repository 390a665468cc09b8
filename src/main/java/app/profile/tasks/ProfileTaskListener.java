package app.profile.tasks;

import com.google.android.gms.tasks.OnSuccessListener;

import java.util.Map;

// Hands a profile that another request is loading (the pending task's result) to one more listener
public final class ProfileTaskListener implements OnSuccessListener {
    public final ProfileRepository repository;
    public final OnSuccessListener listener;
    public final int tag;

    public ProfileTaskListener(ProfileRepository repository, OnSuccessListener listener, int tag) {
        this.repository = repository;
        this.listener = listener;
        this.tag = tag;
    }

    @Override
    public final void onSuccess(Object result) {
        repository.deliver(listener, (Map) result);
    }
}
