package app.profile.tasks;

// A profile field change waiting to be saved (ProfileEditActivity.pendingUpdates)
public final class PendingUpdate {
    public final String key;
    public final String value;

    public PendingUpdate(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
