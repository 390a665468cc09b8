package app.profile.tasks;

// Told by ProfileRepository.requestProfile when the user's profile cannot be opened
public interface MessageCallback {
    void onError(String message);
}
