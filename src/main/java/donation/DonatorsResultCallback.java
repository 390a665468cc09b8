/*
 * Rx consumer for a donators page load, where the append flag fixed at construction decides what
 * follows. Mode 0 passes the emitted list to addDonators with append as the last argument; any
 * other mode treats the value as an error and adds nothing. In both modes a non-append load goes
 * on to loadNextPage while an append load ends the refresh, so a failed first load still moves on
 * to the next page.
 */
package donation;

import com.chat.chinadating.Donators.DonatorsActivity;

import java.util.List;

import io.reactivex.rxjava3.functions.Consumer;

public final class DonatorsResultCallback implements Consumer {
    public final int mode;
    public final DonatorsActivity activity;
    public final boolean append;

    public DonatorsResultCallback(DonatorsActivity donatorsActivity, boolean append, int mode) {
        this.mode = mode;
        this.activity = donatorsActivity;
        this.append = append;
    }

    @Override // consumers.SnapshotConsumer
    public final void accept(Object obj) {
        boolean append = this.append;
        DonatorsActivity donatorsActivity = this.activity;
        switch (this.mode) {
            case 0:
                List list = (List) obj;
                int highlightColor = DonatorsActivity.HIGHLIGHT_START_COLOR;
                donatorsActivity.addDonators(list, true, append);
                if (!append) {
                    donatorsActivity.loadNextPage();
                    return;
                } else {
                    donatorsActivity.finishRefresh();
                    return;
                }
            default:
                Throwable error = (Throwable) obj;
                int startColor = DonatorsActivity.HIGHLIGHT_START_COLOR;
                if (!append) {
                    donatorsActivity.loadNextPage();
                    return;
                } else {
                    donatorsActivity.finishRefresh();
                    return;
                }
        }
    }
}
