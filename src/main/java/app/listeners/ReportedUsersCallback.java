/*
 * Handles the outcome of a reported-users load. Kind 0 receives a list, appends it and then does a
 * follow-up; any other kind receives an error and only does the follow-up. The refreshing flag,
 * fixed at construction, chooses the follow-up: false continues with loadMore, and true calls
 * finishRefresh.
 */
package app.listeners;

import com.chat.chinadating.Reports.ReportedUsersActivity;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.List;

public final class ReportedUsersCallback implements Consumer {
    public final int kind;
    public final ReportedUsersActivity activity;
    public final boolean refreshing;

    public ReportedUsersCallback(ReportedUsersActivity reportedUsersActivity, boolean z, int i) {
        this.kind = i;
        this.activity = reportedUsersActivity;
        this.refreshing = z;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
                List list = (List) obj;
                int i = ReportedUsersActivity.HIGHLIGHT_START_COLOR;
                this.activity.appendItems(list, true, this.refreshing);
                if (!this.refreshing) {
                    this.activity.loadMore();
                    break;
                } else {
                    this.activity.finishRefresh();
                    break;
                }
            default:
                Throwable th = (Throwable) obj;
                int i2 = ReportedUsersActivity.HIGHLIGHT_START_COLOR;
                // On error nothing is appended, but the same follow-up runs, so a failure still
                // ends the refresh or moves on to loadMore just as a success would.
                if (!this.refreshing) {
                    this.activity.loadMore();
                    break;
                } else {
                    this.activity.finishRefresh();
                    break;
                }
        }
    }
}
