/*
 * Loads and refreshes the current user's list of blocked users through a BlocksCacheManager built
 * from the given context, Firestore instance and user id. One BlockListLoader type serves both as
 * the background action behind blocksFlow and as the mapping function for server reads in
 * observeBlocks. findUncachedIds picks out the blocked users whose cached profile is incomplete.
 */
package com.chat.chinadating.Blocks;

import android.content.Context;
import android.text.TextUtils;

import io.reactivex.rxjava3.schedulers.Schedulers;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Source;

import app.blocks.BlockItem;
import util.ResultCollector;

import paging.PageResult;
import storage.UserData;

import callbacks.ArgumentHolder;

import io.reactivex.rxjava3.core.Completable;

import io.reactivex.rxjava3.core.Single;

import io.reactivex.rxjava3.functions.Function;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

public final class BlocksRepository {
    /**
     * Shared empty page; its list is immutable.
     */
    public static final PageResult EMPTY_RESULT = new PageResult(Collections.emptyList(), false);
    public ArgumentHolder pending;
    public final AtomicBoolean started = new AtomicBoolean(false);
    public final BlocksCacheManager cache;
    public final Completable blocksFlow;

    public BlocksRepository(Context context, FirebaseFirestore firebaseFirestore, String str) {
        this.cache = new BlocksCacheManager(context, firebaseFirestore, str);
        BlockListLoader loader = new BlockListLoader(this);
        // cache() runs the loader at most once, on the io scheduler, at the first subscription.
        // Later subscribers receive the same completion or error without running it again.
        Completable observable = Completable.fromAction(loader).subscribeOn(Schedulers.io());
        this.blocksFlow = observable.cache();
    }

    public final HashSet findUncachedIds(ArrayList arrayList) {
        HashSet hashSet = new HashSet();
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            BlockItem item = (BlockItem) it.next();
            String id = item.id;
            UserData userData = (UserData) this.cache.userCache.get(id);
            // An id is collected when it has no cache entry, or when its entry lacks a name or a
            // thumbnail. The set merges repeated ids, and an empty input list gives an empty set.
            if (userData == null || TextUtils.isEmpty(userData.name) || TextUtils.isEmpty(userData.thumb)) {
                hashSet.add(item.id);
            }
        }
        return hashSet;
    }

    public final Single observeBlocks() {
        BlocksCacheManager cacheManager = this.cache;
        // Reads the blocks subcollection of the current user with Source.SERVER.
        Single source = com.bumptech.glide.d_2.l(cacheManager.firestore.collection("users").document(cacheManager.userId).collection("block"), Source.SERVER);
        BlockListLoader loader = new BlockListLoader(this);
        Single mapped = source.map(loader);
        ResultCollector collector = new ResultCollector(2);
        // onErrorReturn turns a failed read into the collector's value instead of an error signal,
        // and all of the work runs on the io scheduler.
        return mapped.onErrorReturn(collector).subscribeOn(Schedulers.io());
    }
}
