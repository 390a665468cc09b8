/*
 * Wraps a cache page read as a Callable so it can be deferred; both kinds read the same page
 * number from the cache manager.
 */
package com.chat.chinadating.Donators;

import java.util.concurrent.Callable;

public final class PageCallable implements Callable {
    public final int kind;
    public final DonatorsRepository owner;
    public final int page;

    public PageCallable(DonatorsRepository owner, int page, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.page = page;
    }

    @Override
    public final Object call() {
        switch (kind) {
            case 0:
                return owner.cache.getPage(page);
            default:
                return owner.cache.getPage(page);
        }
    }
}
