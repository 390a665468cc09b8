package common;

import com.chat.chinadating.Blocks.BlocksActivity;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.List;

// Result of the server load of the blocks screen (R8 merged lambda): 0 = the list, 1 = the error.
// A refresh ends there; a first load goes on with the cached pages.
public final class LoadCallback implements Consumer {
    public final BlocksActivity activity;
    public final boolean refresh;
    public final int mode;

    public LoadCallback(BlocksActivity activity, boolean refresh, int mode) {
        this.activity = activity;
        this.refresh = refresh;
        this.mode = mode;
    }

    @Override
    public final void accept(Object obj) {
        BlocksActivity activity = this.activity;
        if (this.mode == 0) {
            activity.addItems((List) obj, true, this.refresh);
        }
        if (!this.refresh) {
            activity.loadFromCache();
        } else {
            activity.finishRefresh();
        }
    }
}
