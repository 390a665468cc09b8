package app.listeners;

import android.widget.Toast;

import app.matches.tasks.UsersAdapter;
import app.profile.tasks.MessageCallback;

// ProfileRepository.requestProfile callbacks of the swipe cards' adapter (ViewClickHandler 9: a tapped card opens its
// user's profile): 11 tells why the profile cannot be opened
public final class AdapterCallback implements MessageCallback {
    public final UsersAdapter adapter;
    public final int kind;

    public AdapterCallback(UsersAdapter adapter, int kind) {
        this.adapter = adapter;
        this.kind = kind;
    }

    @Override
    public final void onError(String message) {
        if (adapter.listener.isAdded()) Toast.makeText(adapter.listener.requireContext(), message, Toast.LENGTH_SHORT).show();
    }
}
