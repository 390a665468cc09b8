/*
 * Decides the scroll after each list update, and insertMessages passes it the update details:
 * whether items were prepended, how many, and the previous first visible row with its top offset.
 */
package app.chat.messages;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Runs after a list update has been applied: keeps the visible row in place when older
 * messages were prepended, otherwise scrolls to the newest message.
 */
public final class ScrollAdjuster implements Runnable {

    public final MessageAdapter owner;
    public final boolean animate;
    public final int rowOffset;
    public final int targetPosition;
    public final int pixelOffset;

    public ScrollAdjuster(MessageAdapter owner, boolean animate, int rowOffset, int targetPosition, int pixelOffset) {
        this.owner = owner;
        this.animate = animate;
        this.rowOffset = rowOffset;
        this.targetPosition = targetPosition;
        this.pixelOffset = pixelOffset;
    }

    @Override
    public final void run() {
        MessageAdapter adapter = owner;

        RecyclerView recycler = adapter.recyclerRef.get();
        if (recycler == null || !adapter.loading.get()) {
            return;
        }

        if (animate && rowOffset > 0) {
            RecyclerView.LayoutManager layoutManager = recycler.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;

                // Moves the old first row down by the batch size with its old top: row 0 at -40
                // with 5 prepended becomes row 5 at -40, but only while the user is not scrolling.
                if (targetPosition >= 0 && recycler.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    linearLayoutManager.scrollToPositionWithOffset(targetPosition + rowOffset, pixelOffset);
                }
                // While more newer items may exist, another ChatTask run is posted to the main
                // thread.
                if (adapter.hasNewer) {
                    adapter.handler.post(new ChatTask(adapter, 1));
                }
            }
        } else {
            adapter.scrollToLast();
        }

        // Reached only when a view is attached and listening is active; an early return leaves the
        // count as it was.
        adapter.pendingLoads.set(0);
    }

}
