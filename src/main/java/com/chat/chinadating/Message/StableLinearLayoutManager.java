package com.chat.chinadating.Message;

import prefetch.PrefetchRegistry;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.tasks.ActionRunnable;

import recycling.ItemRecycler;
import recycling.LayoutState;

public final class StableLinearLayoutManager extends LinearLayoutManager {

  public boolean layoutRetried = false;
  public boolean inLayout = false;
  public RecyclerView recyclerView2;
  public final ActionRunnable scrollRunnable = new ActionRunnable(this, 11);

  public StableLinearLayoutManager() {
    super(LinearLayoutManager.VERTICAL);
  }

  @Override
  public final void Q(RecyclerView view2) {
    recyclerView2 = view2;
  }

  @Override
  public final void R(RecyclerView view, ItemRecycler recycler) {
    view.removeCallbacks(scrollRunnable);
    recyclerView2 = null;
    super.R(view, recycler);
  }

  @Override
  public final boolean A0() {
    return false;
  }

  @Override
  public final int p0(int dx, ItemRecycler recycler, LayoutState state) {
    if (v() == 0 || state.getItemCount() == 0) {
      return 0;
    }
    try {
      return super.p0(dx, recycler, state);
    } catch (IndexOutOfBoundsException e) {
      return 0;
    }
  }

  @Override
  public final void c0(ItemRecycler recycler, LayoutState state) {
    if (inLayout || state.getItemCount() == 0) {
      return;
    }
    inLayout = true;
    try {
      super.c0(recycler, state);
    } catch (IndexOutOfBoundsException e) {
      // Post the deferred runnable once, delayed by the child count (capped at 500 ms)
      if (!layoutRetried && recyclerView2 != null) {
        layoutRetried = true;
        recyclerView2.postDelayed(scrollRunnable,
          Math.min((v() + 1) * 100, 500));
      }
    } finally {
      inLayout = false;
    }
  }

  @Override
  public final void h(int dx, int dy, LayoutState state,
                     PrefetchRegistry layoutPrefetchRegistry) {
    if (inLayout || state.getItemCount() == 0) {
      return;
    }
    try {
      super.h(dx, dy, state, layoutPrefetchRegistry);
    } catch (Exception ignored) {
    }
  }
}
