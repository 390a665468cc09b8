/*
 * Carries a like count, liked flag and comment count, and when run passes them to
 * PostViewHolder.bindCounts; the constructor takes total before liked, while bindCounts takes
 * liked before total.
 */
package app.posts;

// Draws a post row's saved like state (main thread)
public final class SaveLikeTask implements Runnable {
    public final PostViewHolder holder;
    public final int likeCount, total;
    public final boolean liked;

    public SaveLikeTask(PostViewHolder holder, int likeCount, int total, boolean liked) {
        this.holder = holder;
        this.likeCount = likeCount;
        this.total = total;
        this.liked = liked;
    }

    @Override
    public final void run() {
        holder.bindCounts(likeCount, liked, total);
    }
}
