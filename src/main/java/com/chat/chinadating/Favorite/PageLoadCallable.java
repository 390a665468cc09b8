package com.chat.chinadating.Favorite;

import java.util.concurrent.Callable;

// Reads a cached page from the cache manager; both modes do the same lookup.
public final class PageLoadCallable implements Callable {

    public final int mode;
    public final FavoritesStore repository;
    public final int position;

    public PageLoadCallable(FavoritesStore repository, int position, int mode) {
        this.mode = mode;
        this.repository = repository;
        this.position = position;
    }

    @Override
    public final Object call() {
        // Mode only selects a branch, and both branches return getPage(position).
        switch (mode) {
            case 0:
                return repository.cache.getPage(position);
            default:
                return repository.cache.getPage(position);
        }
    }
}
