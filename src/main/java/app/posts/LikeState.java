package app.posts;

// A post's like count, whether the user likes it, and its comment count
public final class LikeState {
    public final int likeCount;
    public final boolean liked;
    public final int total;

    public LikeState(int likeCount, boolean liked, int total) {
        this.likeCount = likeCount;
        this.liked = liked;
        this.total = total;
    }
}
