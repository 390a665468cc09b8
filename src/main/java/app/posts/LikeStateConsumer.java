/*
 * Applies like results to a post's view holder: test passes only results for the holder's post
 * uid, and accept rebuilds the holder's like state with the result's total, caches it by post uid
 * and posts a dispatch task to the shared executor.
 */
package app.posts;


import androidx.collection.LruCache;

import app.chat.messages.DispatchTask;

import events.PostEvent;

import io.reactivex.rxjava3.functions.Predicate;
import io.reactivex.rxjava3.functions.Consumer;

import likes.LikeCache;

import ui.listeners.AppExecutors;

public final class LikeStateConsumer implements Consumer, Predicate {
    /**
     * Mode 0 null-checks and re-checks the holder before delegating; any other value applies the
     * result directly.
     */
    public final int mode;
    public final PostViewHolder holder;

    public LikeStateConsumer(PostViewHolder holder, int mode) {
        this.mode = mode;
        this.holder = holder;
    }

    @Override
    public void accept(Object t) {
        switch (this.mode) {
            case 0:
                java.util.Objects.requireNonNull(t);
                if (holder.likeState != null && holder.isBound()) {
                    new LikeStateConsumer(holder, 1).accept(t);
                }
                break;
            case 1:
            default:
                final LikeResult result = (LikeResult) t;

                // Consume only if a like state is loaded and the ViewHolder is alive
                if (this.holder.likeState != null && holder.isBound()) {
                    // Prepare data
                    final String key = this.holder.postUid;
                    final LikeState currentState = this.holder.likeState;
                    final int likeCount = currentState.likeCount;
                    final int total = result.total;
                    final LikeCache cache = this.holder.dataCache;

                    final LikeState newState;
                    // Without a post uid nothing is cached and the holder's like state becomes
                    // null.
                    if (key == null) {
                        newState = null;
                    } else {
                        // Count and liked flag are kept and only the total changes: count 5, liked
                        // true, total 12 gives LikeState(5, true, 12).
                        newState = new LikeState(likeCount, currentState.liked, total);
                        ((LruCache) cache.states).put(key, newState);
                    }

                    this.holder.likeState = newState;

                    final DispatchTask postExecution =
                            new DispatchTask(10, this.holder, newState);

                    // The kind-10 task carrying the new state is wrapped in a kind-11 task and run
                    // through the executor.
                    AppExecutors.instance.post(new DispatchTask(11, this.holder, postExecution));
                }
                break;
        }
    }

    @Override
    public boolean test(Object t) {
        // Only results for the bound post pass
        final PostEvent event = (LikeResult) t;
        // A null holder uid just fails the match.
        return event.postUid.equals(this.holder.postUid);
    }
}
