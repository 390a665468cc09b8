/*
 * Turns a query snapshot into one page of donators and releases that page's in-flight marker. The
 * query returns every document up to the page end, so only those from start onward are parsed. A
 * full result means more may follow, while a short one marks the end. Both branches complete and
 * remove the page's subject, so waiting loaders retry.
 */
package com.chat.chinadating.Donators;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import paging.PageResult;

import io.reactivex.rxjava3.subjects.CompletableSubject;

public final class PageMapper implements io.reactivex.rxjava3.functions.Function {
    public final DonatorsRepository owner;
    public final int start;
    public final int  pageSize;
    public final int page;

    public PageMapper(DonatorsRepository owner, int start, int pageSize, int page) {
        this.owner = owner;
        this.start = start;
        this.pageSize = pageSize;
        this.page = page;
    }

    @Override
    public final Object apply(Object input) {
        QuerySnapshot query = (QuerySnapshot) input;
        List<DocumentSnapshot> documents = query.getDocuments();
        DonatorsCacheManager cache = owner.cache;
        PageResult emptyPage;
        if (documents.size() > start) {
            ArrayList items = cache.parseSnapshots(documents.subList(start, documents.size()));
            // Example: start 30 and end 60 with 60 documents gives 30 items and hasMore true; with
            // 45 documents it gives 15 items and sets endReached.
            boolean z = documents.size() == pageSize;
            int size = documents.size();
            AtomicInteger i = cache.donatorCount;
            // The count only grows, so a shorter later result does not lower it.
            i.set(Math.max(i.get(), size));
            if (!z) {
                cache.endReached.set(true);
            }

            CompletableSubject cancelableTask = (CompletableSubject) cache.memoryIndex.remove(Integer.valueOf(page));
            if (cancelableTask != null) {
                cancelableTask.onComplete();
            }

            documents.size();
            emptyPage = new PageResult(items, z);
        } else {
            CompletableSubject cancelableTask = (CompletableSubject) cache.memoryIndex.remove(Integer.valueOf(page));
            if (cancelableTask != null) {
                cancelableTask.onComplete();
            }
            emptyPage = DonatorsRepository.EMPTY_PAGE;
        }

        return emptyPage;
    }
}
