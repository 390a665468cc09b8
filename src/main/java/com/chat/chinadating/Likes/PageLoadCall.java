/*
 * Callable that returns the cache manager's page for the stored page index; both mode values make
 * the same getPage call.
 */
package com.chat.chinadating.Likes;

import java.util.concurrent.Callable;

public final class PageLoadCall implements Callable {

    public final LikesPageRepository repository;
    public final int page;
    public final int mode;

    public PageLoadCall(LikesPageRepository repository, int page, int mode) {
        this.repository = repository;
        this.page = page;
        this.mode = mode;
    }

    @Override
    public Object call() {
        return switch (mode) {
            case 0 -> repository.cacheManager.getPage(page);
            default -> repository.cacheManager.getPage(page);
        };
    }
}
