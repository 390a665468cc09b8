package com.chat.chinadating.Blocks;

import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.Source;

import A1.DispatchTask;
import A5.IoScheduler;
import B5.CancelableTask;
import j1.ResultCollector;
import m5.BlockSource;
import p1.PageResult;
import p5.Mapper;
import p5.SnapshotConsumer;
import v5.ChatSource;
import v5.ChatSourceMapper;
import v5.ChatSourceOp;
import v5.ChatSourceSubscription;
import v5.ChatSourceSupplier;

public final class BlockPageHandler implements SnapshotConsumer, Mapper {

    public final BlocksRepository repository;
    public final int page;

    public BlockPageHandler(BlocksRepository repository, int page) {
        this.repository = repository;
        this.page = page;
    }

    @Override
    public void accept(Object error) {
        BlocksCacheManager cache = repository.cache;
        int idx = page;
        CancelableTask task = (CancelableTask) cache.pending.remove(Integer.valueOf(idx));
        if (task != null) {
            task.cancel();
        }
    }

    @Override
    public Object apply(Object result) {
        PageResult pageResult = (PageResult) result;
        BlocksRepository repository = this.repository;
        repository.getClass();

        if (!pageResult.items.isEmpty()) {
            return BlockSource.of(pageResult);
        } else {
            int page = this.page;
            int pageIndex = page / 30;
            BlocksCacheManager cache = repository.cache;
            cache.getClass();

            CancelableTask newTask = new CancelableTask();
            CancelableTask existingTask =
                    (CancelableTask) cache.pending.putIfAbsent(pageIndex, newTask);

            // A request for this page is already running: wait for it instead of querying again
            if (existingTask != null) {
                return new ChatSource(
                        new ChatSourceSupplier(
                                new DispatchTask(
                                        page,
                                        6,
                                        repository
                                ),
                                0
                        ),
                        existingTask,
                        0
                );
            } else {
                int limit = page + 30;

                Query query = cache.firestore
                        .collection("users")
                        .document(cache.userId)
                        .collection("block")
                        .limit(limit);

                ChatSourceOp source = com.bumptech.glide.d_2.l(query, Source.DEFAULT);

                return new ChatSourceMapper(
                        new ChatSourceSubscription(
                                new ChatSourceMapper(
                                        source,
                                        new BlockPageMapper(
                                                repository,
                                                page,
                                                limit,
                                                pageIndex
                                        ),
                                        1
                                ),
                                new BlockPageHandler(repository, pageIndex),
                                0
                        ),
                        new ResultCollector(1),
                        2
                ).subscribeOn(IoScheduler.SCHEDULER);
            }
        }
    }
}
