package app.listeners;

import android.widget.Toast;

import app.profile.tasks.MessageCallback;

// ProfileRepository.requestProfile callback of the admin user row (ViewClickHandler 2): tells why the profile cannot be opened
public final class UserLookupCallback implements MessageCallback {
    public final UserViewHolder holder;

    public UserLookupCallback(UserViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onError(String message) {
        Toast.makeText(holder.context, message, Toast.LENGTH_SHORT).show();
    }
}
