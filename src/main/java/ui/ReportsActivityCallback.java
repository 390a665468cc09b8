/*
 * Reacts to the end of a clear-all-reports operation. run empties the activity's post list, its
 * seen-id set and the adapter's stable-id map, then notifies the removal and restores the refresh,
 * toast and loading state. accept only resets the loading state and shows an error toast. The kind
 * field is stored, but neither method reads it.
 */
package ui;

import com.chat.chinadating.Reports.ReportedPostsActivity;
import com.chat.chinadating.Reports.ReportedPostsAdapter;

import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Consumer;

/** Result of "clear all reported posts" (ClearReportsClickListener): 9 completed, 0 failed. */
public final class ReportsActivityCallback implements Action, Consumer {
    public final ReportedPostsActivity activity;
    public final int kind;

    public ReportsActivityCallback(ReportedPostsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        ReportedPostsActivity activity = this.activity;
        // The count must be taken before clear, because the removal notice and the toast both need
        // it. With 5 posts, items 0 to 4 are removed and the toast reads "Deleted 5 reports".
        int size = activity.posts.size();
        activity.posts.clear();
        activity.seenPostIds.clear();
        ReportedPostsAdapter adapter = activity.adapter;
        if (adapter != null) {
            adapter.stableIds.clear();
            // Resetting the counter to 0 starts stable-id numbering afresh for rows loaded after
            // the clear.
            adapter.nextStableId = 0L;
            adapter.notifyItemRangeRemoved(0, size);
        }
        activity.loader.isRefreshing.set(false);
        activity.toastAllowed = true;
        activity.updateEmptyView();
        activity.resetLoadingState();
        activity.showToast("Deleted " + size + " reports");
    }

    @Override
    public final void accept(Object error) {
        activity.resetLoadingState();
        activity.showToast("Error deleting reports");
    }
}
