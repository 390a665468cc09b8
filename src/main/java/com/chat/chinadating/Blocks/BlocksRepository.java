package com.chat.chinadating.Blocks;

import android.content.Context;
import android.text.TextUtils;

import app.schedulers.IoScheduler;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Source;

import app.common.BlockItem;
import app.common.ResultCollector;

import app.models.PageResult;
import app.models.UserData;

import app.util.ArgumentHolder;

import app.streams.Observable;
import app.streams.ObservableCreate;
import app.streams.ObservableWrapper;

import app.sources.ChatSource;
import app.sources.ChatSourceMap;
import app.sources.ChatSourceOp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

public final class BlocksRepository {
    public static final PageResult EMPTY_RESULT = new PageResult(Collections.emptyList(), false);
    public ArgumentHolder pending;
    public final AtomicBoolean started = new AtomicBoolean(false);
    public final BlocksCacheManager cache;
    public final ObservableWrapper blocksFlow;

    public BlocksRepository(Context context, FirebaseFirestore firebaseFirestore, String str) {
        this.cache = new BlocksCacheManager(context, firebaseFirestore, str);
        BlockListLoader loader = new BlockListLoader(this);
        Observable observable = new ObservableCreate(loader, 1).subscribeOn(IoScheduler.INSTANCE);
        this.blocksFlow = new ObservableWrapper(observable);
    }

    public final HashSet findUncachedIds(ArrayList arrayList) {
        HashSet hashSet = new HashSet();
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            BlockItem item = (BlockItem) it.next();
            String id = item.id;
            UserData userData = (UserData) this.cache.userCache.get(id);
            if (userData == null || TextUtils.isEmpty(userData.name) || TextUtils.isEmpty(userData.thumb)) {
                hashSet.add(item.id);
            }
        }
        return hashSet;
    }

    public final ChatSourceOp observeBlocks() {
        BlocksCacheManager cacheManager = this.cache;
        ChatSource source = com.bumptech.glide.d_2.l(cacheManager.firestore.collection("users").document(cacheManager.userId).collection("block"), Source.SERVER);
        BlockListLoader loader = new BlockListLoader(this);
        ChatSourceMap mapped = new ChatSourceMap(source, loader, 1);
        ResultCollector collector = new ResultCollector(2);
        return new ChatSourceMap(mapped, collector, 2).subscribeOn(IoScheduler.INSTANCE);
    }
}
