/*
 * Receives the result of a support list load. Mode 0 takes the loaded list; any other mode takes
 * the error.
 */
package app.listeners;

import com.chat.chinadating.Reports.SupportActivity;

import java.util.List;

public final class SupportLoadCallback implements io.reactivex.rxjava3.functions.Consumer {
    public final int mode;
    public final SupportActivity activity;
    /**
     * True means the load was a refresh and ends with finishRefresh; false chains into loadMore.
     */
    public final boolean reloadFlag;

    public SupportLoadCallback(SupportActivity activity, boolean reload, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.reloadFlag = reload;
    }
    @Override
    public final void accept(Object param) {
        boolean initialLoad = this.reloadFlag;
        SupportActivity activity = this.activity;
        switch (this.mode) {
            case 0: {
                List result = (List) param;
                int flags = SupportActivity.HIGHLIGHT_COLOR;
                activity.addItems(result, true, initialLoad);
                if (!initialLoad) {
                    activity.loadMore();
                } else {
                    activity.finishRefresh();
                }
                break;
            }
            default: {
                Throwable error = (Throwable) param;
                int flags = SupportActivity.HIGHLIGHT_COLOR;
                // An error skips addItems but runs the same follow-up as a success, so a failed
                // non-refresh load still moves on to loadMore and a failed refresh still calls
                // finishRefresh.
                if (!initialLoad) {
                    activity.loadMore();
                } else {
                    activity.finishRefresh();
                }
                break;
            }
        }
    }
}
