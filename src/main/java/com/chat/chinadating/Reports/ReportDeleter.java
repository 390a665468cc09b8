/*
 * Deletes one reported user both remotely and locally. subscribe removes the Firestore document
 * reports/user/reports/{id} and signals the emitter through the success and failure dispatchers.
 * run removes the id from the manager's cache, seen set and report list under the write lock. It
 * then discards the cursors of the page that held the entry and of every later page, in memory, in
 * pendingCursors and in preferences, because those pages now begin one item later. Last, it queues
 * a UserReportDeleteTask on the manager's executor when that executor is not shut down.
 */
package com.chat.chinadating.Reports;

import android.content.SharedPreferences;

import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import io.reactivex.rxjava3.core.CompletableEmitter;
import io.reactivex.rxjava3.core.CompletableOnSubscribe;
import io.reactivex.rxjava3.functions.Action;
import app.chat.handlers.FailureDispatcher;
import app.listeners.PageCursor;
import app.listeners.TaskSuccessDispatcher;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/** Removes a reported user locally and in Firestore. */
public final class ReportDeleter implements CompletableOnSubscribe, Action {

    public final ReportCache cache;
    public final String reportId;

    public ReportDeleter(ReportCache cache, String reportId) {
        this.cache = cache;
        this.reportId = reportId;
    }

    @Override
    public void subscribe(CompletableEmitter emitter) {
        FirebaseFirestore firestore = cache.cacheManager.firestore;
        CollectionReference col = firestore.collection("reports").document("user").collection("reports");
        DocumentReference doc = col.document(reportId);
        TaskSuccessDispatcher onSuccess = new TaskSuccessDispatcher(emitter, 3);
        FailureDispatcher onFailure = new FailureDispatcher(emitter, 7);
        doc.delete().addOnSuccessListener(onSuccess).addOnFailureListener(onFailure);
    }

    @Override
    public void run() {
        ReportCache owner = cache;
        String id = reportId;
        ReportedUserCacheManager manager = owner.cacheManager;
        // The id goes into deletedIds before the write lock is taken.
        manager.deletedIds.add(id);
        manager.writeLock.lock();
        int invalidFromPage = -1;
        try {
            manager.reportCache.remove(id);
            manager.seenIds.remove(id);
            int size = manager.reports.size();
            int index = 0;
            // The linear scan removes only the first matching entry. A report at index 65 gives
            // invalidFromPage 65 / 30 = 2. If no entry matches, invalidFromPage stays -1 and no
            // cursors are touched.
            while (true) {
                if (index < size) {
                    SerializedReport entry = (SerializedReport) manager.reports.get(index);
                    if (entry != null && entry.key.equals(id)) {
                        manager.reports.remove(index);
                        invalidFromPage = index / 30;
                        break;
                    } else {
                        index = index + 1;
                    }
                } else {
                    break;
                }
            }
            AtomicInteger count = manager.cacheCount;
            int remaining = manager.reports.size();
            // cacheCount is reset to the list size after the removal, whether or not an entry was
            // found.
            count.set(remaining);
        } finally {
            manager.writeLock.unlock();
        }
        // Cursor clean-up runs only after the manager's write lock has been released.
        if (invalidFromPage >= 0) {
            // Cursors of the affected page and all later pages are no longer valid
            PageCursor cur = manager.pendingTask;
            if (cur != null) {
                ReportCache cursorOwner = (ReportCache) cur.target;
                ConcurrentHashMap cursors = cursorOwner.cursors;
                Iterator mapIt = cursors.entrySet().iterator();
                // The editor is created only when the first cursor is dropped, so nothing is
                // written when no page is affected.
                SharedPreferences.Editor editor = null;
                while (mapIt.hasNext()) {
                    Map.Entry e = (Map.Entry) mapIt.next();
                    int page = (Integer) e.getKey();
                    if (page >= invalidFromPage) {
                        mapIt.remove();
                        if (editor == null) {
                            SharedPreferences prefs = cursorOwner.prefs;
                            editor = prefs.edit();
                        }
                        editor.remove(String.valueOf(page));
                    }
                }
                // Pending strings for the same pages are dropped too, so a queued flush cannot
                // persist them again.
                ConcurrentHashMap pending = cursorOwner.pendingCursors;
                Iterator pendIt = pending.entrySet().iterator();
                while (pendIt.hasNext()) {
                    Map.Entry e2 = (Map.Entry) pendIt.next();
                    int page = (Integer) e2.getKey();
                    if (page >= invalidFromPage) {
                        pendIt.remove();
                    }
                }
                if (editor != null) {
                    editor.apply();
                }
            }
        }
        // The local removal above has already happened even when this follow-up task cannot be
        // queued.
        if (!manager.executor.isShutdown()) {
            manager.executor.execute(new UserReportDeleteTask(manager, id, 1));
        }
    }
}
