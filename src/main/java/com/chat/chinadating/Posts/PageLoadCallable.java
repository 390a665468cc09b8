/*
 * Returns the cache's page for its page number. Both kind values make the same getPage call, so
 * kind does not change the result.
 */
package com.chat.chinadating.Posts;

import java.util.concurrent.Callable;

public final class PageLoadCallable implements Callable {

    public final UserPostsRepository repository;
    public final int page;
    public final int kind;

    public PageLoadCallable(UserPostsRepository repository, int page, int kind) {
        this.kind = kind;
        this.repository = repository;
        this.page = page;
    }

    @Override
    public final Object call() {
        switch (kind) {
            case 0:
                return repository.cache.getPage(page);
            default:
                return repository.cache.getPage(page);
        }
    }
}
