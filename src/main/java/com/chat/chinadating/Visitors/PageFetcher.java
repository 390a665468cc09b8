/*
 * Defers a read of one page from the repository's cache manager until call runs, passing page to
 * getPage unchanged. The returned object is whatever getPage produces.
 */
package com.chat.chinadating.Visitors;

import java.util.concurrent.Callable;

/**
 * Reads one page from the visitors cache; both modes perform the same read.
 */
public final class PageFetcher implements Callable {

    public final int                mode;
    public final VisitorsRepository repository;
    public final int                page;

    public PageFetcher(VisitorsRepository repository, int page, int mode) {
        this.mode = mode;
        this.repository = repository;
        this.page = page;
    }

    @Override
    public final Object call() {
        switch (mode) {
            case 0:
                return readPage(repository, page);
            default:
                return readPageDefault(repository, page);
        }
    }

    private static Object readPage(VisitorsRepository repository, int page) {
        return repository.cache.getPage(page);
    }

    private static Object readPageDefault(VisitorsRepository repository, int page) {
        return repository.cache.getPage(page);
    }
}
