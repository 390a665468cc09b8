/*
 * Both branches end the same way: a load that was not a refresh asks the screen for more, and a
 * refresh stops the spinner. Only mode 0 adds the received list first; any other mode ignores obj.
 */
package feed;

import com.chat.chinadating.Nopes.NopesActivity;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.List;

// Result of the Nopes screen's "newer than the cursor" load (R8 merged both): 0 = the items, 1 = the error.
public final class PageAction implements Consumer {
    public final NopesActivity activity;
    public final boolean refresh;
    public final int mode;

    public PageAction(NopesActivity activity, boolean refresh, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.refresh = refresh;
    }

    @Override
    public final void accept(Object obj) {
        switch (mode) {
            case 0 -> {
                // obj must be a List; any other type throws ClassCastException here, before
                // loadMore or finishRefresh can run.
                activity.addItems((List) obj, true, refresh);
                if (!refresh) {
                    activity.loadMore();
                } else {
                    activity.finishRefresh();
                }
            }
            default -> {
                if (!refresh) {
                    activity.loadMore();
                } else {
                    activity.finishRefresh();
                }
            }
        }
    }
}
