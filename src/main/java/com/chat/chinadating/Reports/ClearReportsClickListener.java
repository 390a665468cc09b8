/*
 * Clears every reported post when the dialog's button is pressed. It claims the activity's loading
 * flag, shows the refresh spinner and disables the action button, then empties the loader's post
 * and user caches under the cache write lock and queues a cache write task. Next it runs a
 * ReportTask in mode 1 on the io scheduler and sends completion or error to
 * ReportsActivityCallback on the main thread. The subscription is added to the activity's
 * CompositeDisposable.
 */
package com.chat.chinadating.Reports;

import ui.ReportsActivityCallback;

import android.content.DialogInterface;

import databinding.ReportedPostsBinding;

import java.util.Objects;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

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
        // A dead activity returns before the flag is touched. getAndSet(true) checks and claims
        // the loading flag in one atomic step, so a second press while work is running returns
        // here instead of starting another clear.
        if (!act.isAlive() || act.loadInProgress.getAndSet(true)) {
            return;
        }

        final ReportedPostsBinding b = act.binding;
        // With a null binding the spinner and button are left alone, but the caches are still
        // cleared.
        if (b != null) {
            b.swipeRefresh.setRefreshing(true);
            act.binding.actionButton.setEnabled(false);
        }

        CompositeDisposable disposables = act.disposables;
        ReportedPostsLoader loader = act.loader;
        RedportedPostsCacheManager cacheManager = loader.cacheManager;
        // Drop everything cached locally before the remote reports are deleted
        cacheManager.writeLock.lock();
        try {
            // Keys are taken from a snapshot of the cache and removed one by one, so the loop
            // never walks the live cache while it shrinks.
            for (String key : (Set<String>) cacheManager.postCache.snapshot().keySet()) {
                cacheManager.postCache.remove(key);
            }
            for (String key : (Set<String>) cacheManager.userCache.snapshot().keySet()) {
                cacheManager.userCache.remove(key);
            }
            cacheManager.posts.clear();
            cacheManager.seenIds.clear();
            cacheManager.deletedIds.clear();
            // The page index is replaced with a new empty map through its reference instead of
            // being emptied in place.
            cacheManager.indexRef.set(new ConcurrentHashMap<>(1000, 0.75F, 4));
            cacheManager.cachedCount.set(0);
            cacheManager.exhausted.set(false);
            cacheManager.latestReportDate = null;
        } finally {
            cacheManager.writeLock.unlock();
        }
        // Clearing pendingPages forgets page loads already in flight, so the next request for a
        // page starts a new load instead of waiting on an old subject.
        cacheManager.pendingPages.clear();
        // The write task is queued only while the executor is running, because a shut-down
        // executor would reject it.
        if (!cacheManager.executor.isShutdown()) {
            cacheManager.executor.execute(new CacheWriteTask(cacheManager, 4));
        }

        // ReportTask mode 1 blocks on Firestore reads and batch deletes, so it has to run on
        // Schedulers.io() rather than the main thread.
        ReportTask task = new ReportTask(loader, 1);
        Completable completable = Completable.fromAction(task).subscribeOn(Schedulers.io());
        Scheduler mainScheduler = AndroidSchedulers.mainThread();
        // Mode 9 handles completion and mode 0 handles the error. Both run on the main thread
        // because of observeOn.
        ReportsActivityCallback completeCallback = new ReportsActivityCallback(act, 9);
        ReportsActivityCallback errorCallback = new ReportsActivityCallback(act, 0);
        Disposable observer = completable.observeOn(mainScheduler).subscribe(completeCallback, errorCallback);
        Objects.requireNonNull(observer, "observer is null");
        try {
            /* Library code (rxjava, the subscribe the chain above does): out of the build, see README.
            completable.X(new t5.f_2(observer, mainScheduler));
            */
        } catch (NullPointerException e) {
            throw e;
        } catch (Throwable e) {
            throw (NullPointerException) new NullPointerException("Actually not, but can't pass out an exception otherwise...").initCause(e);
        }
        // Adding the disposable to the activity's set lets it be cancelled along with the
        // activity's other subscriptions.
        disposables.add(observer);
    }
}
