package common;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chat.chinadating.Blocks.BlocksActivity;

import io.reactivex.rxjava3.functions.Consumer;

// Callbacks of the blocks screen (R8 merged lambda): 2 = pull to refresh, 3 = the cached page failed to load.
public final class ActivityCallback implements SwipeRefreshLayout.OnRefreshListener, Consumer {
    public final BlocksActivity activity;
    public final int kind;

    public ActivityCallback(BlocksActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onRefresh() {
        this.activity.fetchPage(true);
    }

    @Override
    public final void accept(Object error) {
        BlocksActivity activity = this.activity;
        activity.hasMore = false;
        activity.finishRefresh();
    }
}
