/*
 * Holds one post row and keeps its like and comment counts, the like button's look and the locally
 * known LikeState in step. A row counts as live only while it is attached and not destroyed, and
 * every UI method returns early otherwise. A like toggle with a loaded state computes the new
 * count at once. It stores the result in the shared LikeCache LRU map under the post id and posts
 * a SaveLikeTask for the views. With no state loaded, the toggle is deferred through AppExecutors
 * instead.
 */
package app.posts;

import app.chat.handlers.DeferredActionRunnable;

import layouts.ActivitySettingsBinding;

import androidx.recyclerview.widget.RecyclerView;

import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chat.chinadating.java.Circle;

import java.util.concurrent.atomic.AtomicBoolean;

import androidx.collection.LruCache;

import app.chat.messages.DispatchTask;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import likes.LikeCache;

import io.reactivex.rxjava3.disposables.Disposable;

import ui.listeners.AppExecutors;

public final class PostViewHolder extends RecyclerView.ViewHolder {

    public final ActivitySettingsBinding views;
    public final PostsStyle styles;
    public final LikeCache dataCache;
    public final PostsListener listener;
    /**
     * isBound reads destroyed and attached; this class never writes either flag.
     */
    public final AtomicBoolean destroyed = new AtomicBoolean();
    public final AtomicBoolean attached = new AtomicBoolean();
    public String postUid; // Current post being displayed
    public LikeState likeState; // Local cached like state
    public final CompositeDisposable disposables = new CompositeDisposable();
    public Disposable likeDisposable;
    public Disposable unlikeDisposable;
    /**
     * One builder is shared by both count labels in bindCounts, and its contents are reset before
     * each label is built.
     */
    public final StringBuilder textBuilder = new StringBuilder(100);
    public volatile String cachedKey;

    public static final int DEFAULT;

    static {
        DEFAULT = 0;
    }

    public PostViewHolder(ActivitySettingsBinding views, PostsStyle styles, LikeCache dataCache, PostsListener listener) {
        super((LinearLayout) views.root);
        this.views = views;
        this.styles = styles;
        this.dataCache = dataCache;
        this.listener = listener;
        // All clickable parts of the item share one click handler
        PostsClickHandler replyListener = new PostsClickHandler(this, 1);
        ((TextView) views.likeButton).setOnClickListener(replyListener);
        ((TextView) views.authorName).setOnClickListener(replyListener);
        ((TextView) views.postTime).setOnClickListener(replyListener);
        ((Circle) views.avatar).setOnClickListener(replyListener);
        ((TextView) views.postText).setOnClickListener(replyListener);
        ((TextView) views.commentsButton).setOnClickListener(replyListener);
    }

    // Bind both counts to the UI
    public final void bindCounts(int likeCount, boolean liked, int total) {
        if (!this.isBound())
            return;
        StringBuilder builder = textBuilder;
        builder.setLength(0);
        // Counts 0 and 1 use fixed style strings (loadingText, errorText). Any other value,
        // negatives included, is shown as the number, a space and replyText; for example, 5 gives
        // "5 " followed by replyText.
        if (likeCount == 0) {
            ((TextView) views.likeCountText).setText(styles.loadingText);
        } else if (likeCount == 1) {
            ((TextView) views.likeCountText).setText(styles.errorText);
        } else {
            builder.append(likeCount)
                    .append(' ')
                    .append(styles.replyText);
            ((TextView) views.likeCountText).setText(builder);
        }
        // The builder is cleared again so the comment label does not start with the like label's
        // text. total follows the same 0/1/other pattern with reportText, shareText and copyText.
        builder.setLength(0);
        if (total == 0) {
            ((TextView) views.commentCountText).setText(styles.reportText);
        } else if (total == 1) {
            ((TextView) views.commentCountText).setText(styles.shareText);
        } else {
            builder.append(total)
                    .append(' ')
                    .append(styles.copyText);
            ((TextView) views.commentCountText).setText(builder);
        }
        // Updates like button state and drawable based on liked status
        updateLikeButton(liked);
    }

    //Shows Error Toast
    public final void showError(String error) {
        if (!this.isBound())
            return;
        Toast.makeText(styles.context, "Error: " + error, Toast.LENGTH_SHORT).show();
    }

    // Toggle like state locally and save it to the cache
    public final void toggleLike(boolean liked) {
        if (!this.isBound())
            return;
        // If already cached, compute immediately; otherwise defer the action
        if (this.likeState != null) {
            // Worked cases: count 4 liked gives 5, count 4 unliked gives 3, and count 0 unliked
            // stays 0 because of the floor. total is carried over unchanged.
            int inc = liked ? likeState.likeCount + 1 : Math.max(0, likeState.likeCount - 1);
            saveLikeState(inc, liked, likeState.total);
        } else {
            // Without a loaded state the new count cannot be computed, so a DeferredActionRunnable
            // carrying the liked flag (mode 5) is wrapped in a mode-11 DispatchTask and posted.
            final DeferredActionRunnable deferredAction =
                    new DeferredActionRunnable(this, liked, 5);

            AppExecutors.instance.post(new DispatchTask(11, this, deferredAction));
        }
    }

    //Persist like state to cache and update UI
    public final void saveLikeState(int likeCount, boolean liked, int total) {
        // This method does not check isBound, so the cache entry and likeState are updated even
        // for a detached row; a null post id leaves both untouched.
        final String key = this.postUid;
        if (key == null)
            return;
        LikeCache cache = this.dataCache;
        LikeState data = new LikeState(likeCount, liked, total);
        ((LruCache) cache.states).put(key, data);
        this.likeState = data;
        // UI update
        final SaveLikeTask updateTask = new SaveLikeTask(this, likeCount, total, liked);
        // The view update is left to a SaveLikeTask carrying the new count, total and flag, posted
        // through AppExecutors.
        AppExecutors.instance.post(new DispatchTask(11, this, updateTask));
    }
    //Update button color and icon based on like status
    public final void updateLikeButton(boolean liked) {
        // When bound, a liked row gets textColor with styles.icon on the left, and an unliked row
        // gets accentColor with styles.banner.
        if (!this.isBound())
            return;
        ((TextView) views.likeButton).setTextColor(liked ? styles.textColor : styles.accentColor);
        ((TextView) views.likeButton).setCompoundDrawablesWithIntrinsicBounds(
                (liked ? this.styles.icon : this.styles.banner),
                null,
                null,
                null
        );
    }
    //Lifecycle check
    public final boolean isBound() {
        // Both flags start false, so a new holder is not bound until attached is set to true.
        return !this.destroyed.get() && this.attached.get();
    }
}
