/*
 * Wraps a vertical, non-reversed linear layout manager so that layout, scrolling and prefetch
 * return early on empty adapters and swallow index failures. The inLayout flag blocks reentrant
 * layout and prefetch. A failed layout posts scrollRunnable on the RecyclerView that was stored at
 * attach and is cleared at detach.
 */
package com.chat.chinadating.Message;


import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.tasks.ActionRunnable;


public final class StableLinearLayoutManager extends LinearLayoutManager {

  /**
   * Set by the first failed layout, so later failures post nothing more.
   */
  public boolean layoutRetried = false;
  public boolean inLayout = false;
  /**
   * Held from attach to detach; while it is null, no retry is posted.
   */
  public RecyclerView recyclerView2;
  public final ActionRunnable scrollRunnable = new ActionRunnable(this, 11);

  public StableLinearLayoutManager() {
    super(null, LinearLayoutManager.VERTICAL, false);
  }

  @Override
  public final void onAttachedToWindow(RecyclerView view2) {
    recyclerView2 = view2;
  }

  @Override
  public final void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
    // Removing the callback before dropping the reference keeps a pending retry from running after
    // detach.
    view.removeCallbacks(scrollRunnable);
    recyclerView2 = null;
    super.onDetachedFromWindow(view, recycler);
  }

  @Override
  public final boolean supportsPredictiveItemAnimations() {
    return false;
  }

  @Override
  public final int scrollVerticallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
    // With no children or items there is nothing to move, so zero scroll is reported.
    if (getChildCount() == 0 || state.getItemCount() == 0) {
      return 0;
    }
    try {
      return super.scrollVerticallyBy(dx, recycler, state);
    } catch (IndexOutOfBoundsException e) {
      return 0;
    }
  }

  @Override
  public final void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
    if (inLayout || state.getItemCount() == 0) {
      // On an empty adapter outside a nested call, any views still shown are cleared.
      if (!inLayout) removeAndRecycleAllViews(recycler);
      return;
    }
    inLayout = true;
    try {
      super.onLayoutChildren(recycler, state);
    } catch (IndexOutOfBoundsException e) {
      // Post the deferred runnable once, delayed by the child count (capped at 500 ms)
      if (!layoutRetried && recyclerView2 != null) {
        layoutRetried = true;
        // With 3 children the delay is (3+1)*100 = 400 ms; 5 or more children give the 500 ms cap.
        recyclerView2.postDelayed(scrollRunnable,
          Math.min((getChildCount() + 1) * 100, 500));
      }
    } finally {
      inLayout = false;
    }
  }

  @Override
  public final void collectAdjacentPrefetchPositions(int dx, int dy, RecyclerView.State state,
                     RecyclerView.LayoutManager.LayoutPrefetchRegistry layoutPrefetchRegistry) {
    if (inLayout || state.getItemCount() == 0) {
      return;
    }
    try {
      super.collectAdjacentPrefetchPositions(dx, dy, state, layoutPrefetchRegistry);
    } catch (Exception ignored) {
    }
  }
}
