package com.chat.chinadating.Donators;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.Source;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import reactive.BlockSource;

import schedulers.WorkScheduler;

import sources.ChatSourceOp;
import sources.MappedSource;

import util.ResultCollector;

public final class DonatorsMapper implements functions.InterruptibleTask, functions.Mapper {
    public final int kind;
    public final DonatorsRepository owner;

    public DonatorsMapper(DonatorsRepository owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public Object apply(Object input) {
        switch (kind) {
            case 1:
                DonatorsRepository owner = this.owner;
                List donators = (List) input;
                BlockSource source;
                if (donators != DonatorsRepository.EMPTY_LIST) {
                    source = BlockSource.of(donators);
                } else {
                    // The cache can't answer: query the server instead.
                    DonatorsCacheManager value = owner.cache;
                    long ts = value.topDonate;
                    ChatSourceOp first30 = com.bumptech.glide.d_2.l(value.buildQuery(null, ts), Source.SERVER);
                    DonatorsMapper mapper = new DonatorsMapper(owner, 2);
                    MappedSource mapped = new MappedSource(first30, mapper, 1);
                    ResultCollector collector = new ResultCollector(8);
                    source = new MappedSource(mapped, collector, 2).runOn(WorkScheduler.INSTANCE);
                }
                return source;
            default:
                QuerySnapshot snapshots;
                owner = this.owner;
                snapshots = (QuerySnapshot) input;
                List<DocumentSnapshot> documents = snapshots.getDocuments();
                if (documents.isEmpty()) {
                    List emptyList = Collections.emptyList();
                    return emptyList;
                } else {
                    return owner.cache.parseSnapshots(documents);
                }
        }
    }

    @Override
    public void run() throws InterruptedException {
        // Wait up to 3s for the cache's startup read to finish.
        if (owner.cache.readyLatch.await(3L, TimeUnit.SECONDS)) {
            owner.ready.set(true);
        }
    }
}
