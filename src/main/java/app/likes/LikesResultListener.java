/*
 * Takes a value from an RxJava stream and moves the likes screen to its next step. Mode 0 treats
 * the value as a list and adds it to the activity, while any other mode ignores the value. In both
 * modes, reload decides what follows: false asks the activity to fetch more, and true ends the
 * refresh.
 */
package app.likes;

import com.chat.chinadating.Likes.LikesActivity;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.List;

public final class LikesResultListener implements Consumer {
    public final boolean reload;
    public final LikesActivity activity;
    public final int mode;

    public LikesResultListener(LikesActivity activity, boolean reload, int mode) {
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
                int i = LikesActivity.startColor;
                // The same reload flag is passed as the third argument of addItems.
                activity.addItems(dating, true, reload);

                if (!reload)
                    activity.fetchMore();
                else activity.finishRefresh();

            }
            default -> {
                int i = LikesActivity.startColor;
                if (!reload)
                    activity.fetchMore();
                else activity.finishRefresh();
            }
        }
    }
}
