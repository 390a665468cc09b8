/*
 * Wraps a page read on the repository's cache manager as a Callable, so getPage(index) can be run
 * by whatever executor or scheduler takes it; both operation codes return the same page.
 */
package com.chat.chinadating.Loves;

import java.util.concurrent.Callable;

public final class LovesItemCallable implements Callable {
    public final int operation;
    public final LovesRepository owner;
    public final int index;

    public LovesItemCallable(LovesRepository lovesRepository, int index, int operation) {
        this.operation = operation;
        this.owner = lovesRepository;
        this.index = index;
    }

    @Override
    public final Object call() {
        switch (this.operation) {
            case 0:
                return this.owner.cacheManager.getPage(this.index);

            default:
                return this.owner.cacheManager.getPage(this.index);
        }
    }
}
