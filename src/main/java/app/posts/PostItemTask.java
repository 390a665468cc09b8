/*
 * Runs one like-related step for a post view holder, chosen by the mode given at construction:
 * fetching the post's like data through the holder's LikeCache with a DelegatingCallback, queueing
 * such a fetch on AppExecutors, or undoing a local like toggle and showing an error toast.
 */
package app.posts;


import app.ui.DelegatingCallback;

import ui.listeners.AppExecutors;

public final class PostItemTask implements Runnable {
    public final int mode;
    public final PostViewHolder holder;

    public PostItemTask(PostViewHolder holder, int mode) {
        this.mode = mode;
        this.holder = holder;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                final String postUid = this.holder.postUid;
                // Modes 0 and 5 and the default branch build the same callback (mode 20). They
                // differ only in the boolean passed to fetch (true here and in the default branch,
                // false in mode 5) and in whether isBound is checked first.
                final DelegatingCallback callback = new DelegatingCallback(this.holder, 20);
                this.holder.dataCache.fetch(postUid, true, callback);
                break;
            }
            case 1:
                // Modes 1 and 3 do not fetch directly; they queue a mode-5 task on AppExecutors,
                // and only while the holder is bound and has a post id.
                if (this.holder.isBound() && this.holder.postUid != null && this.holder.isBound())
                    AppExecutors.instance.execute(new PostItemTask(this.holder, 5), 2);
                break;
            case 2:
                if (this.holder.isBound()) {
                    // Mode 2 reverses a like locally through toggleLike(false), which lowers the
                    // count by one with a floor of zero; mode 4 below adds it back with
                    // toggleLike(true).
                    this.holder.toggleLike(false);
                    this.holder.showError("Failed to like");
                }
                break;
            case 3:
                if (this.holder.isBound() && this.holder.postUid != null && this.holder.isBound())
                    AppExecutors.instance.execute(new PostItemTask(this.holder, 5), 2);
                break;
            case 4:
                if (this.holder.isBound()) {
                    this.holder.toggleLike(true);
                    this.holder.showError("Failed to unlike");
                }
                break;
            case 5: {
                final String postUid = this.holder.postUid;
                final DelegatingCallback callback = new DelegatingCallback(this.holder, 20);
                this.holder.dataCache.fetch(postUid, false, callback);
                break;
            }
            default:
                // The default branch, reached with mode 6 from refreshVisibleLikes, checks isBound
                // when the task runs; mode 0 fetches without that check.
                if (this.holder.isBound()) {
                    final String postUid = this.holder.postUid;
                    final DelegatingCallback callback = new DelegatingCallback(this.holder, 20);
                    this.holder.dataCache.fetch(postUid, true, callback);
                }
                break;
        }
    }
}
