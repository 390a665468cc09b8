package com.chat.chinadating.Donators;

import app.listeners.DispatchTask;

import com.google.firebase.firestore.Source;

import model.PageResult;

import reactive.BlockSource;

import schedulers.WorkScheduler;

import sources.ChatSource;
import sources.ChatSourceOp;
import sources.DeferredSource;
import sources.ErrorHookSource;
import sources.MappedSource;

import tasks.CancelableTask;

import util.ResultCollector;

public final class DonatorsPageLoader implements functions.SnapshotConsumer, functions.Mapper {
    public final DonatorsRepository owner;
    public final int offset;

    public DonatorsPageLoader(DonatorsRepository owner, int offset) {
        this.owner = owner;
        this.offset = offset;
    }

    @Override
    public void accept(Object value) {
        CancelableTask cancelableTask = (CancelableTask) owner.cache.pendingWrites.remove(Integer.valueOf(offset));
        if (cancelableTask != null) {
            cancelableTask.finish();
        }
    }

    @Override
    public Object apply(Object input) {
        PageResult result = (PageResult) input;
        if (!result.items.isEmpty()) {
            return BlockSource.of(result);
        } else {
            int page = (offset / 30);
            DonatorsCacheManager cache = owner.cache;
            CancelableTask cancelableTask = new CancelableTask();

            // Only one query per page runs; later callers wait for it and then retry.
            CancelableTask existing = (CancelableTask) cache.pendingWrites.putIfAbsent(page, cancelableTask);
            if (existing != null) {
                DispatchTask dispatchTask = new DispatchTask(offset, 7, owner);
                DeferredSource deferred = new DeferredSource(dispatchTask, 0);
                ChatSource chatSource = new ChatSource(deferred, existing, 0);
                return chatSource;
            } else {
                int start    = offset;
                int end      = start + 30;
                final ChatSourceOp raw  = com.bumptech.glide.d_2.l(cache.buildQuery(end, null), Source.DEFAULT);
                PageMapper mapper        = new PageMapper(owner, start, end, page);
                MappedSource mapped = new MappedSource(raw, mapper, 1);
                DonatorsPageLoader errorCleaner = new DonatorsPageLoader(owner, page);
                ErrorHookSource wrapped = new ErrorHookSource(mapped, errorCleaner, 0);

                ResultCollector collector = new ResultCollector(7);
                MappedSource bosToList = new MappedSource(wrapped, collector, 2);
                return bosToList.runOn(WorkScheduler.INSTANCE);
            }
        }
    }
}
