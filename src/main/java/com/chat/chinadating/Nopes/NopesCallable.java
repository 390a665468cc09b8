/*
 * Wraps a page lookup as a Callable so it can run off the caller's thread; both kinds return the
 * cache manager's getNopesPage result for the stored position, so the kind does not change the
 * outcome.
 */
package com.chat.chinadating.Nopes;

import java.util.concurrent.Callable;

public final class NopesCallable implements Callable {

    public final int kind;
    public final int position;
    public final NopesRepository owner;

    public NopesCallable(NopesRepository repo, int position, int kind) {
        this.kind = kind;
        this.owner = repo;
        this.position = position;
    }

    @Override
    public final Object call() {
        switch (this.kind) {
            case 0: {
                NopesRepository repo = this.owner;

                NopesCacheManager safeCacheManager = repo.cache;
                return safeCacheManager.getNopesPage(position);
            }

            default: {
                 NopesRepository repo = this.owner;

                 NopesCacheManager safeCacheManager = repo.cache;
                 return safeCacheManager.getNopesPage(position);
            }
        }
    }
}
