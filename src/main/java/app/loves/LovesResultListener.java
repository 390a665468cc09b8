/*
 * Consumes a value from an RxJava stream and advances the loves screen. Mode 0 casts the value to
 * a List and adds it to the activity. Any other mode discards the value. Afterwards, both modes
 * branch on reload: false calls loadMore to continue paging, and true calls finishLoading to close
 * the current refresh.
 */
package app.loves;

import com.chat.chinadating.Loves.LovesActivity;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.List;

public final class LovesResultListener implements Consumer {
    public final boolean reload;
    public final LovesActivity activity;
    public final int mode;

    public LovesResultListener(LovesActivity activity, boolean reload, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.reload = reload;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void accept(Object obj) {
        switch (mode) {
            case 0 -> {
                List dating = (List) obj;
                int i = LovesActivity.highlightColor;
                // The reload flag is also forwarded to addItems as its third argument, so the same
                // flag shapes how the list is added.
                activity.addItems(dating, true, reload);

                if (!reload) {
                    activity.loadMore();
                } else {
                    activity.finishLoading();
                }
            }
            default -> {
                int i = LovesActivity.highlightColor;
                if (!reload) {
                    activity.loadMore();
                } else {
                    activity.finishLoading();
                }
            }
        }
    }
}
