package app.listeners;

import android.widget.Toast;

import app.matches.tasks.UsersAdapter;
import app.profile.tasks.MessageCallback;

// ProfileRepository.requestProfile callbacks merged by R8 (adapter, kind): 11 = a swipe card's profile cannot be opened
public final class AdapterCallback implements MessageCallback {
    public final UsersAdapter adapter;
    public final int kind;

    public AdapterCallback(UsersAdapter adapter, int kind) {
        this.adapter = adapter;
        this.kind = kind;
    }

    @Override
    public final void onError(String message) {
        if (adapter.listener.isAdded()) {
            Toast.makeText(adapter.listener.requireContext(), message, Toast.LENGTH_SHORT).show();
        }
    }
}
