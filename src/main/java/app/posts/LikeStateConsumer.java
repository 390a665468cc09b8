package app.posts;

import androidx.fragment.app.A0_2;

import cache.CacheMap;

import app.chat.messages.DispatchTask;

import events.PostEvent;

import functions.ItemFilter;
import functions.SnapshotConsumer;

import likes.LikeCache;

import ui.listeners.AppExecutors;

public final class LikeStateConsumer implements SnapshotConsumer, ItemFilter {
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
                A0_2.p(t);
                if (holder.likeState != null && holder.isBound()) {
                    throw null;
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
                    if (key == null) {
                        newState = null;
                    } else {
                        newState = new LikeState(likeCount, currentState.liked, total);
                        ((CacheMap) cache.states).put(key, newState);
                    }

                    this.holder.likeState = newState;

                    final DispatchTask postExecution =
                            new DispatchTask(10, this.holder, newState);

                    AppExecutors.instance.post(new DispatchTask(11, this.holder, postExecution));
                }
                break;
        }
    }

    @Override
    public boolean matches(Object t) {
        // Only results for the bound post pass
        final PostEvent event = (LikeResult) t;
        return event.postUid.equals(this.holder.postUid);
    }
}
