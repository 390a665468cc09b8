/*
 * Callable that reads one page from the cache by its index. Both mode values call
 * MatchesCacheManager.getPage with the same page, so mode does not change the result.
 */
package com.chat.chinadating.Matches;

import java.util.concurrent.Callable;

public final class MatchPageLoader implements Callable<Object> {
    public final int mode;
    public final MatchesPager pager;
    public final int page;

    public MatchPageLoader(MatchesPager pager, int page, int mode) {
        this.mode = mode;
        this.pager = pager;
        this.page = page;
    }

    @Override
    public final Object call() {
        switch (mode) {
            case 0:
                return pager.cache.getPage(page);
            default:
                return pager.cache.getPage(this.page);
        }
    }
}
