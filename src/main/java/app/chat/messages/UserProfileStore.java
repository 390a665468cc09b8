package app.chat.messages;

// A user's profile as the chat screen loads it: name, thumbnail, status
public final class UserProfileStore {
    public final String name;
    public final String thumb;
    public final String status;

    public UserProfileStore(String name, String thumb, String status) {
        this.name = name;
        this.thumb = thumb;
        this.status = status;
    }
}
