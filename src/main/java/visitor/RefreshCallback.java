/*
 * Consumes either the visits list or the error of a Visitors load, chosen by mode, and then either
 * continues paging or ends the refresh.
 */
package visitor;

import com.chat.chinadating.Visitors.VisitorsActivity;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.List;

// Result of the Visitors screen's "newer than the cursor" load (R8 merged both): 0 = the visits, 1 = the error.
public final class RefreshCallback implements Consumer {
    public final VisitorsActivity activity;
    public final boolean refresh;
    public final int mode;

    public RefreshCallback(VisitorsActivity activity, boolean refresh, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.refresh = refresh;
    }

    @Override
    public final void accept(Object obj) {
        // Mode 0 adds the visits first and any other mode skips that step. Both then call loadMore
        // when refresh is false and onRefreshFinished when it is true, so an error still ends the
        // refresh.
        switch (mode) {
            case 0 -> {
                // obj is cast to List without a check, so a consumer built with mode 0 must
                // receive the result list.
                activity.addVisitors((List) obj, true, refresh);
                if (!refresh) {
                    activity.loadMore();
                } else {
                    activity.onRefreshFinished();
                }
            }
            default -> {
                if (!refresh) {
                    activity.loadMore();
                } else {
                    activity.onRefreshFinished();
                }
            }
        }
    }
}
