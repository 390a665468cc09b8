/*
 * Wraps a call to the cache manager's loadPage for one fixed page number in a Callable. Every mode
 * value returns the same loadPage(page) result.
 */
package com.chat.chinadating.Reports;

import java.util.concurrent.Callable;

public final class ReportPageCallable implements Callable {
    public final ReportedPostsLoader manager;
    public final int page;
    public final int mode;

    public ReportPageCallable(ReportedPostsLoader manager, int page, int mode) {
        this.mode = mode;
        this.manager = manager;
        this.page = page;
    }

    @Override
    public final Object call() {
        switch (mode) {
            case 0:
                return manager.cacheManager.loadPage(page);
            default:
                return manager.cacheManager.loadPage(page);
        }
    }
}
