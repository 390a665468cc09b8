/*
 * Serves the donators screen both as its swipe-to-refresh listener and as an Rx consumer whose
 * mode picks how an emission is read. A pull to refresh calls loadDonators(true). Mode 1 treats
 * the value as an error, clears hasMore and ends the refresh, while any other mode adds the
 * emitted list through addDonators with both flags true.
 */
package donation;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chat.chinadating.Donators.DonatorsActivity;

import java.util.List;

import io.reactivex.rxjava3.functions.Consumer;

public final class DonatorsLoadCallback implements SwipeRefreshLayout.OnRefreshListener, Consumer {
    public final int mode;
    public final DonatorsActivity activity;

    public DonatorsLoadCallback(DonatorsActivity donatorsActivity, int mode) {
        this.mode = mode;
        this.activity = donatorsActivity;
    }

    @Override // consumers.SnapshotConsumer
    public void accept(Object obj) {
        DonatorsActivity donatorsActivity = this.activity;
        switch (this.mode) {
            case 1:
                Throwable error = (Throwable) obj;
                donatorsActivity.hasMore = false;
                donatorsActivity.finishRefresh();
                return;
            default:
                int highlightColor = DonatorsActivity.HIGHLIGHT_START_COLOR;
                donatorsActivity.addDonators((List) obj, true, true);
                return;
        }
    }

    @Override // refresh.RefreshListener
    public void onRefresh() {
        int highlightColor = DonatorsActivity.HIGHLIGHT_START_COLOR;
        this.activity.loadDonators(true);
    }
}
