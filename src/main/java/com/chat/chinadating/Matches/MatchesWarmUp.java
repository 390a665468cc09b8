/*
 * Prepares a pager and maps query results. As an Action, it restores saved page cursors from
 * preferences into pageTimes and then waits up to three seconds for the cache load. As a Function,
 * it turns a query snapshot into processed cache items.
 */
package com.chat.chinadating.Matches;

import com.google.firebase.firestore.DocumentSnapshot;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Function;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class MatchesWarmUp implements Action, Function {
    public final MatchesPager pager;
    public MatchesWarmUp(MatchesPager pager) { this.pager = pager; }

    @Override
    public Object apply(Object o) {
        QuerySnapshot snap = (QuerySnapshot) o;
        MatchesPager pager = this.pager;
        List<DocumentSnapshot> docs = snap.getDocuments();
        return docs.isEmpty() ? Collections.emptyList() : pager.cache.processDocuments(docs);
    }

    @Override
    public void run() throws InterruptedException {
        MatchesPager pager = this.pager;
        try {
            Map<String, ?> all = pager.prefs.getAll();
            for (Map.Entry<String, ?> e : all.entrySet()) {
                try {
                    // Keys that are not integers, and values that parseCursor rejects, are
                    // skipped.
                    int pi = Integer.parseInt(e.getKey());
                    Object v = e.getValue();
                    if (v instanceof String) {
                        Object c = MatchesPager.parseCursor((String) v);
                        if (c != null) pager.pageTimes.put(pi, c);
                    }
                } catch (Exception ignored) {}
            }
        } catch (Exception ignored) {}
        // cacheReady stays false if the load does not finish within the timeout.
        if (pager.cache.readyLatch.await(3, TimeUnit.SECONDS)) pager.cacheReady.set(true);
    }
}
