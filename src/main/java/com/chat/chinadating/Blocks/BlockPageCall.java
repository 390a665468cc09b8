/*
 * Callable that reads one block page from the repository's cache; every kind value does the same
 * getBlockPage(page) read.
 */
package com.chat.chinadating.Blocks;

import java.util.concurrent.Callable;

public final class BlockPageCall implements Callable {
    public final int kind;
    public final BlocksRepository repository;
    public final int page;

    /**
     * The second argument is the page and the third is the kind, which is not the order the fields
     * are declared in.
     */
    public BlockPageCall(BlocksRepository blocksRepository, int i, int k) {
        this.kind = k;
        this.repository = blocksRepository;
        this.page = i;
    }

    @Override
    public final Object call() {
        switch (this.kind) {
            case 0:
                BlocksRepository blocksRepository = this.repository;
                return blocksRepository.cache.getBlockPage(this.page);
            default:
                BlocksRepository blocksRepository2 = this.repository;
                return blocksRepository2.cache.getBlockPage(this.page);
        }
    }
}
