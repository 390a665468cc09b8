package com.chat.chinadating.Reports;

import ui.ReportsActivityCallback;

import android.content.DialogInterface;

import databinding.ReportedPostsBinding;

import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ClearReportsClickListener implements DialogInterface.OnClickListener {

    public final ReportedPostsActivity activity;

    public ClearReportsClickListener(ReportedPostsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final ReportedPostsActivity act = activity;
        if (!act.isAlive() || act.loadInProgress.getAndSet(true)) {
            return;
        }

        final ReportedPostsBinding b = act.binding;
        if (b != null) {
            b.swipeRefresh.setRefreshing(true);
            act.binding.clearButton.setEnabled(false);
        }

        n5.a_2 disposables = act.disposables;
        ReportedPostsLoader loader = act.loader;
        RedportedPostsCacheManager cacheManager = loader.cacheManager;
        // Drop everything cached locally before the remote reports are deleted
        cacheManager.writeLock.lock();
        try {
            for (String key : (Set<String>) cacheManager.reportCache.o().keySet()) {
                cacheManager.reportCache.m(key);
            }
            for (String key : (Set<String>) cacheManager.secondaryCache.o().keySet()) {
                cacheManager.secondaryCache.m(key);
            }
            cacheManager.reports.clear();
            cacheManager.cacheCount.clear();
            cacheManager.pendingDeletes.clear();
            cacheManager.seenIds.set(new ConcurrentHashMap<>(1000, 0.75F, 4));
            cacheManager.exhausted.set(0);
            cacheManager.hasMore.set(false);
            cacheManager.lastCursor = null;
        } finally {
            cacheManager.writeLock.unlock();
        }
        cacheManager.pendingPages.clear();
        if (!cacheManager.executor.isShutdown()) {
            cacheManager.executor.execute(new ReportedPostsCacheTask(cacheManager, 4));
        }

        ReportTask task = new ReportTask(loader, 1);
        y3.b_2 completable = new t5.d_2(task, 1).Z(A5.e_2.a);
        m5.g_2 mainScheduler = l5.c_2.a();
        ReportsActivityCallback completeCallback = new ReportsActivityCallback(act, 9);
        ReportsActivityCallback errorCallback = new ReportsActivityCallback(act, 0);
        s5.b_2 observer = new s5.b_2(0, errorCallback, completeCallback);
        Objects.requireNonNull(observer, "observer is null");
        try {
            completable.X(new t5.f_2(observer, mainScheduler));
        } catch (NullPointerException e) {
            throw e;
        } catch (Throwable e) {
            throw util.CacheUtils.wrapError(e, e, "Actually not, but can't pass out an exception otherwise...", e);
        }
        disposables.a(observer);
    }
}
