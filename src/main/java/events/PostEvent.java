package events;

// An event about one post, sent on the app's event bus (bus.ActivityRef)
public class PostEvent {
    public final String postUid;

    public PostEvent(String postUid) {
        this.postUid = postUid;
    }
}
