/*
 * Wraps one page read from the owner's comment report cache as a Callable, so the lookup for the
 * fixed page index runs only when call() is invoked, on whichever thread invokes it.
 */
package com.chat.chinadating.Reports;

import java.util.concurrent.Callable;

/**
 * Reads one page from the comment report cache.
 */
public final class CacheLookupCallable implements Callable {

    public final int mode;

    public final     ReportPagingCache owner;
    public final int                   pageIndex ;

    public CacheLookupCallable(ReportPagingCache owner, int pageIndex, int mode) {
        this.owner     = owner;
        this.pageIndex = pageIndex;
        this.mode      = mode;
    }

    @Override
    public final Object call() {

        switch (mode){

            case 0:

                return owner.commentCache.getPage(pageIndex);

            default:

                return owner.commentCache.getPage(pageIndex);
        }

    }
}
