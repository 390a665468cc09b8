/*
 * Wraps a lookup of one page of the comments cache as a Callable, so the cache's getPage result
 * for pageIndex can be produced when call is invoked.
 */
package com.chat.chinadating.Posts;

import java.util.concurrent.Callable;

public final class CachedPageCallable implements Callable {
    public final CommentsRepository repository;
    public final int pageIndex;
    public final int argumentType;

    public CachedPageCallable(CommentsRepository repository, int pageIndex, int argumentType) {
        this.argumentType = argumentType;
        this.repository = repository;
        this.pageIndex = pageIndex;
    }

    @Override
    public final Object call() {
        // Both branches make the same getPage call, so argumentType does not change the result.
        switch (argumentType) {
            case 0:
                return repository.cache.getPage(pageIndex);
            default:
                return repository.cache.getPage(pageIndex);
        }
    }
}
