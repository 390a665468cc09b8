package app.posts;

import events.PostEvent;

// A post's new comment count (after a reply), sent on the event bus to the feed rows
public final class LikeResult extends PostEvent {
    public final int total;

    public LikeResult(String postUid, int total) {
        super(postUid);
        this.total = total;
    }
}
