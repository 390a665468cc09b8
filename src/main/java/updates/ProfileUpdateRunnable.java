package updates;

import app.chat.messages.ProfileLoader;
import app.chat.messages.UserProfileStore;

// R8-merged Runnable (callback, name, thumb, status, kind); kind 3: hands a loaded chat-partner profile to the chat
// screen on the main thread
public final class ProfileUpdateRunnable implements Runnable {
    public final ProfileLoader callback;
    public final String name;
    public final String thumb;
    public final String status;
    public final int kind;

    public ProfileUpdateRunnable(ProfileLoader callback, String name, String thumb, String status, int kind) {
        this.callback = callback;
        this.name = name;
        this.thumb = thumb;
        this.status = status;
        this.kind = kind;
    }

    @Override
    public final void run() {
        callback.onSuccess(new UserProfileStore(name, thumb, status));
    }
}
