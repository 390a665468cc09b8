/*
 * Callable returning cache.cacheManager.getPage(page) for the page index it was built with. Kind
 * selects a branch, but both branches make the same call, so kind does not change the result.
 */
package com.chat.chinadating.Reports;

import java.util.concurrent.Callable;

public final class ReportCountCallable implements Callable {
    public final int kind;
    public final ReportCache cache;
    public final int page;

    public ReportCountCallable(ReportCache cache, int page, int kind) {
        this.kind = kind;
        this.cache = cache;
        this.page = page;
    }

    @Override
    public final Object call() {
        switch (kind) {
            case 0:
                return cache.cacheManager.getPage(page);
            default:
                return cache.cacheManager.getPage(page);
        }
    }
}
