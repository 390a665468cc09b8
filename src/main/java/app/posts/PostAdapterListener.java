package app.posts;

// Receives a post's like state from LikeCache.fetch
public interface PostAdapterListener {
    // True when the row went away: the result is dropped
    boolean isNotBusy();

    // The cached state is still current: draw it again
    void refreshData();

    // The fetched state: like count, whether the user likes it, comment count
    void setItemState(int likeCount, boolean liked, int total);
}
