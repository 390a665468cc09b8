/*
 * Callable that loads one page of supports by asking the owning SupportCache's manager for the
 * page at pageIndex. It returns whatever getPage returns, unchanged, so any executor that submits
 * it gets the raw page.
 */
package com.chat.chinadating.Reports;

import java.util.concurrent.Callable;

/** Reads one page of supports from the cache manager. */
public final class PageLoadCall implements Callable {

    public final int kind;
    public final SupportCache owner;
    public final int pageIndex;

    public PageLoadCall(SupportCache owner, int pageIndex, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.pageIndex = pageIndex;
    }

    /**
     * Both switch branches call getPage with the same index, so kind has no effect on the result.
     */
    @Override
    public final Object call() {
        SupportCache cache = owner;
        switch (this.kind) {
            case 0: {
                int page = pageIndex;
                return cache.cacheManager.getPage(page);
            }
            default: {
                int page = pageIndex;
                return cache.cacheManager.getPage(page);
            }
        }
    }
}
