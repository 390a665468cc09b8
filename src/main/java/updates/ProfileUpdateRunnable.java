package updates;

import app.chat.messages.ProfileLoader;
import app.chat.messages.UserProfileStore;

// R8-merged Runnable (callback, name, thumb, status, kind); kind 3: hands a loaded chat-partner profile to the chat
// screen on the main thread; kind 4: the settings tab header (SettingsFragment) shows the user's name, photo and place
public final class ProfileUpdateRunnable implements Runnable {
    public final Object callback;
    public final String name;
    public final String thumb;
    public final String status;
    public final int kind;

    public ProfileUpdateRunnable(Object callback, String name, String thumb, String status, int kind) {
        this.callback = callback;
        this.name = name;
        this.thumb = thumb;
        this.status = status;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 4: {
                app.profile.tasks.SettingsFragment fragment = (app.profile.tasks.SettingsFragment) callback;
                if (!fragment.isAdded() || fragment.binding == null) return;
                fragment.binding.titleView.setText(name);
                fragment.binding.subtitleView.setText(status);
                if (thumb != null && !thumb.isEmpty() && fragment.glideRequests != null) {
                    fragment.glideRequests.load(thumb).into(fragment.binding.imageButton);
                }
                return;
            }
            default:
                ((ProfileLoader) callback).onSuccess(new UserProfileStore(name, thumb, status));
        }
    }
}
