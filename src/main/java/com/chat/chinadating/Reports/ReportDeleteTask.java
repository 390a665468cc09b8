/*
 * Deletes one comment report, keyed by the stored id, in two parts. subscribe() issues the
 * server-side document delete and hands the emitter to the success and failure listeners. run()
 * updates local state under the manager's write lock, then discards page cursors from the affected
 * page on and queues a background deletion task.
 */
package com.chat.chinadating.Reports;

import io.reactivex.rxjava3.core.CompletableEmitter;
import io.reactivex.rxjava3.core.CompletableOnSubscribe;
import io.reactivex.rxjava3.functions.Action;
import app.chat.handlers.FailureDispatcher;
import app.listeners.PageCursor;
import app.listeners.TaskSuccessDispatcher;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Deletes one comment report on the server and removes it from the local caches.
 */
public final class ReportDeleteTask implements CompletableOnSubscribe, Action {

    public final ReportPagingCache owner;
    public final String     uid;

    public ReportDeleteTask(ReportPagingCache owner, String uid) {
        this.owner = owner;
        this.uid = uid;
    }

    @Override
    public void subscribe(CompletableEmitter emitter) {
        owner.commentCache.firestore.collection("reports")
                .document("comment")
                .collection("reports")
                .document(uid)
                .delete()
                .addOnSuccessListener(new TaskSuccessDispatcher(emitter, 0))
                .addOnFailureListener(new FailureDispatcher(emitter, 7));
    }

    @Override
    public void run() {

        final ReportPagingCache owner = this.owner;
        final String reportId = uid;

        final ReportedCommentsCacheManager cacheManager = owner.commentCache;

        cacheManager.deletedIds.add(reportId);

        cacheManager.writeLock.lock();
        int pageIndex;

        try {

            cacheManager.commentCache.remove(reportId);
            cacheManager.commentIds.remove(reportId);

            // The index maps an id to its page number. When the page is known, only its 30 slots
            // are scanned: page 2, for example, covers positions 60 to 89, capped at the list
            // size. Otherwise the whole list is scanned.
            Integer page = (Integer) ((ConcurrentHashMap) cacheManager.index.get()).remove(reportId);

            pageIndex = page != null ? page : -1;

            int start = page != null ? page * 30 : 0;
            int end = page != null ? Math.min(start + 30, cacheManager.comments.size()) : cacheManager.comments.size();

            for (int i = start; i < end; i++) {
                CachedReport report = (CachedReport) cacheManager.comments.get(i);
                if (report != null && report.id.equals(reportId)) {
                    cacheManager.comments.remove(i);
                    break;
                }
            }

            cacheManager.totalCount.set(cacheManager.comments.size());
            // Reindexing starts at the affected page, or at 0 when it is unknown, because every
            // later entry moves down one position after the removal.
            cacheManager.reindexFrom(page != null ? page : 0);

        } finally {
            cacheManager.writeLock.unlock();
        }

        // Cursors are discarded only when the page was known, and only after the lock is released;
        // the cursors of that page and later ones no longer match the shifted list.
        if (pageIndex >= 0) {
            PageCursor pageCursor = cacheManager.pageCursor;
            if (pageCursor != null) {
                ((ReportPagingCache) pageCursor.target).discardPagesFrom(pageIndex);
            }
        }

        // The task is not queued once the writer executor has shut down, since the executor would
        // reject it.
        if (!cacheManager.writer.isShutdown()) {
            cacheManager.writer.execute(new DeleteCommentTask(cacheManager, reportId, 1));
        }
    }
}
