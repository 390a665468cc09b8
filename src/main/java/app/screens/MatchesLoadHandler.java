/*
 * Consumer for one matches load, acting as the success handler for kind 0 and the error handler
 * otherwise. Success adds the items to the activity, passing true and the refreshing flag. Either
 * way the handler then loads the next page when not refreshing, or ends the refresh, so a failed
 * load still ends the spinner or moves on.
 */
package app.screens;

import com.chat.chinadating.Matches.MatchesActivity;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.List;

public final class MatchesLoadHandler implements Consumer {
    public final MatchesActivity activity;
    public final boolean refreshing;
    public final int kind;

    public MatchesLoadHandler(MatchesActivity activity, boolean refreshing, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.refreshing = refreshing;
    }

    @Override
    public final void accept(Object result) {
        boolean refreshing = this.refreshing;
        MatchesActivity activity = this.activity;
        switch (this.kind) {
            case 0:
                List<MatchItem> items = (List) result;
                activity.addItems(items, true, refreshing);
                if (!refreshing) {
                    activity.loadNextPage();
                } else {
                    activity.onRefreshComplete();
                }
                return;
            default:
                // The error itself is dropped; only the follow-up step runs.
                Throwable e = (Throwable) result;
                if (!refreshing) {
                    activity.loadNextPage();
                } else {
                    activity.onRefreshComplete();
                }
                return;
        }
    }
}
