/*
 * RxJava callback whose behaviour depends on how it is used and on kind. As a Function it turns a
 * Firestore QuerySnapshot into the cache manager's processed list, or into an empty list when
 * there are no documents. As an Action, kind 0 restores saved page cursors from cache.prefs into
 * cache.cursors, then marks the cache ready if the manager's latch opens within three seconds. Any
 * other kind deletes every document under reports/user/reports in batches.
 */
package com.chat.chinadating.Reports;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.WriteBatch;

import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Function;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class ReportCleanupTask implements Function, Action {
    
    public final ReportCache cache;
    /**
     * Read only by run(); apply ignores it.
     */
    public final int kind;

    public ReportCleanupTask(ReportCache cache, int kind) {
        this.kind = kind;
        this.cache = cache;
    }

    @SuppressWarnings("all")
    @Override
    public Object apply(Object o) {
        QuerySnapshot snapshot = (QuerySnapshot) o;
        List<DocumentSnapshot> documents = snapshot.getDocuments();
        // An empty snapshot skips processSnapshots and yields an immutable empty list.
        return documents.isEmpty() ? Collections.emptyList()
                : cache.cacheManager.processSnapshots(documents);
    }

    @SuppressWarnings("all")
    @Override
    public void run() throws Exception {
        switch (kind) {
            case 0: {
                // Restore saved page cursors, then wait for the cache manager to be ready.
                try {
                    Map<String, ?> all = cache.prefs.getAll();
                    for (Map.Entry<String, ?> entry : all.entrySet()) {
                        try {
                            // Only entries whose key parses as an int page number and whose value
                            // is a string with a parsable cursor are restored; any other entry is
                            // skipped on its own without stopping the loop.
                            int page = Integer.parseInt(entry.getKey());
                            Object cursorValue = entry.getValue();
                            if (cursorValue instanceof String) {
                                Comparable cursor = ReportCache.parseCursor((String) cursorValue);
                                if (cursor != null) {
                                    cache.cursors.put(page, cursor);
                                }
                            }
                        } catch (Exception ignored) {}
                    }
                } catch (Exception ignored) {}

                // If the latch does not reach zero within 3 seconds, ready is left unchanged and
                // run returns normally.
                if (cache.cacheManager.readyLatch.await(3, TimeUnit.SECONDS)) {
                    cache.ready.set(true);
                }
                return;
            }
            default: {
                ReportedUserCacheManager manager = cache.cacheManager;

                // Tasks.await blocks the calling thread and may not be called on the main thread,
                // so this kind has to run on a background scheduler.
                QuerySnapshot snapshot = Tasks.await(
                    manager.firestore.collection("reports").document("user")
                        .collection("reports").get()
                );

                // Firestore batches are limited, so delete in chunks of 500.
                if (!snapshot.isEmpty()) {
                    List<DocumentSnapshot> documents = snapshot.getDocuments();
                    // For example, 1234 documents give batches of 500, 500 and 234, and each batch
                    // is committed and awaited before the next one starts.
                    for (int i = 0; i < documents.size(); i += 500) {
                        WriteBatch batch = manager.firestore.batch();
                        for (int j = i; j < Math.min(i + 500, documents.size()); j++) {
                            batch.delete(documents.get(j).getReference());
                        }
                        Tasks.await(batch.commit());
                    }
                }
                return;
            }
        }
    }
}
