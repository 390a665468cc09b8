/*
 * Consumer for one step of loading reported posts. Kind 0 adds the received cached list to the
 * activity, and any other kind ignores the value. After that both continue the same way: with
 * refresh false the activity fetches more posts, with refresh true the refresh is finished.
 */
package app.listeners;

import com.chat.chinadating.Reports.ReportedPostsActivity;

import java.util.List;
import io.reactivex.rxjava3.functions.Consumer;

public final class ReportedPostsLoadCallback implements Consumer {

    public final ReportedPostsActivity activity;
    public final boolean refresh;
    public final int kind;

    public ReportedPostsLoadCallback(ReportedPostsActivity activity, boolean refresh, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.refresh = refresh;
    }

    @Override
    public final void accept(Object obj) {
        boolean refresh = this.refresh;

        switch (kind) {
            case 0:
                List<ReportedPostEntry> cachedPosts = (List) obj;
                // The second argument is always true here, and the third passes the refresh flag
                // on.
                this.activity.addPosts(cachedPosts, true, refresh);
                if (!refresh) {
                    this.activity.fetchMorePosts();
                    return;
                } else {
                    this.activity.finishRefresh();
                    return;
                }
            default:
                if (!refresh) {
                    this.activity.fetchMorePosts();
                    return;
                } else {
                    this.activity.finishRefresh();
                    return;
                }
        }
    }
}
