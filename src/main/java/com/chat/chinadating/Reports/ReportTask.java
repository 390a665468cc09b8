/*
 * Groups three background jobs, chosen by mode, with a snapshot parser. As a Function it turns a
 * Firestore query snapshot into parsed entries, or an empty list when there are no documents. As
 * an Action, mode 0 restores saved page cursors from SharedPreferences and waits for the cache
 * manager to be ready. Mode 1 deletes every report and the post it names in Firestore. Any other
 * mode clears a ReportedUserCacheManager. The owner is a ReportedPostsLoader for the Function and
 * for modes 0 and 1, and a ReportedUserCacheManager otherwise.
 */
package com.chat.chinadating.Reports;

import android.text.TextUtils;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.WriteBatch;

import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Function;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public final class ReportTask implements Action, Function {
    public final Object owner;
    public final int mode;

    public ReportTask(Object owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public Object apply(Object o) {
        QuerySnapshot snapshot = (QuerySnapshot) o;
        ReportedPostsLoader manager = (ReportedPostsLoader) owner;
        List<DocumentSnapshot> docs = snapshot.getDocuments();
        return docs.isEmpty() ? Collections.emptyList() : manager.cacheManager.parseSnapshots(docs);
    }

    @Override
    public void run() throws Exception {
        switch (mode) {
            case 0: {
                ReportedPostsLoader manager = (ReportedPostsLoader) owner;
                try {
                    // Keys are page numbers stored as strings. An entry with a non-numeric key, a
                    // non-string value or a cursor that cannot be parsed is skipped, and the rest
                    // are still restored.
                    for (Map.Entry<String, ?> entry : manager.prefs.getAll().entrySet()) {
                        try {
                            int page = Integer.parseInt(entry.getKey());
                            Object val = entry.getValue();
                            if (val instanceof String) {
                                Comparable<?> cursor = ReportedPostsLoader.parseCursor((String) val);
                                if (cursor != null) {
                                    manager.activeKeys.put(page, cursor);
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                } catch (Exception e) {
                }
                // isLoading is set only if the cache manager's latch opens within 3 seconds. On
                // timeout the flag is left unchanged and the method returns.
                if (manager.cacheManager.readyLatch.await(3, TimeUnit.SECONDS)) {
                    manager.isLoading.set(true);
                }
                break;
            }
            case 1: {
                RedportedPostsCacheManager cacheManager = ((ReportedPostsLoader) owner).cacheManager;
                // Tasks.await blocks until the query finishes and throws if it failed, so this
                // mode must run off the main thread, as ClearReportsClickListener does with
                // Schedulers.io().
                QuerySnapshot reportsSnapshot = Tasks.await(cacheManager.firestore
                        .collection("reports")
                        .document("post")
                        .collection("reports")
                        .get());
                if (!reportsSnapshot.isEmpty()) {
                    List<DocumentSnapshot> docs = reportsSnapshot.getDocuments();
                    // Delete the reports, and the posts they point to, in batches of 250 reports (up to 500 deletes)
                    int batchSize = 250;
                    int i = 0;
                    // 620 reports give three batches: 0–249, 250–499 and 500–619. Each commit is
                    // awaited before the next batch is built, so a failed commit throws and the
                    // later batches are never sent.
                    while (i < docs.size()) {
                        int end = Math.min(i + batchSize, docs.size());
                        WriteBatch batch = cacheManager.firestore.batch();
                        for (int j = i; j < end; j++) {
                            DocumentSnapshot doc = docs.get(j);
                            batch.delete(doc.getReference());
                            String postId = doc.getString("report_post");
                            // A report with a missing or empty report_post deletes only the report
                            // document.
                            if (!TextUtils.isEmpty(postId)) {
                                DocumentReference postRef = cacheManager.firestore.collection("posts").document(postId);
                                batch.delete(postRef);
                            }
                        }
                        Tasks.await(batch.commit());
                        i = end;
                    }
                }
                break;
            }
            default: {
                ReportedUserCacheManager cacheManager = (ReportedUserCacheManager) owner;
                cacheManager.writeLock.lock();
                try {
                    // Under the write lock, the key of every cached report is added to deletedIds
                    // before the list, seen ids and counters are reset.
                    int len = cacheManager.reports.size();
                    for (int i = 0; i < len; i++) {
                        SerializedReport cp = (SerializedReport) cacheManager.reports.get(i);
                        if (cp != null) {
                            cacheManager.deletedIds.add(cp.key);
                        }
                    }
                    cacheManager.reports.clear();
                    cacheManager.seenIds.clear();
                    cacheManager.cacheCount.set(0);
                    cacheManager.exhausted.set(false);
                } finally {
                    cacheManager.writeLock.unlock();
                }
                // The report cache is emptied after the lock is released, key by key from a
                // snapshot.
                for (String key : (Set<String>) cacheManager.reportCache.snapshot().keySet()) {
                    cacheManager.reportCache.remove(key);
                }
                // ReportedUserCacheTask is queued only while the executor is still running.
                if (!cacheManager.executor.isShutdown()) {
                    cacheManager.executor.execute(new ReportedUserCacheTask(cacheManager, 3));
                }
            }
        }
    }
}
