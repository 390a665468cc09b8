/*
 * Owns the donator cache manager and the shared sentinels used across the loading pipeline. The
 * constructor builds a Completable that waits on the io scheduler for the cache's startup read and
 * then sets ready. cache() makes that wait run once and replay its completion to later
 * subscribers.
 */
package com.chat.chinadating.Donators;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import paging.PageResult;

import io.reactivex.rxjava3.schedulers.Schedulers;

import io.reactivex.rxjava3.core.Completable;

public final class DonatorsRepository {
    /**
     * Compared by identity elsewhere, so only this exact instance acts as the sentinel.
     */
    public static final ArrayList EMPTY_LIST = new ArrayList<>(0);
    public static final PageResult EMPTY_PAGE = new PageResult(Collections.emptyList(), false);

    public final AtomicBoolean ready = new AtomicBoolean(false);
    public final Completable donators;
    public final DonatorsCacheManager cache;

    public DonatorsRepository(@NonNull Context context, @NonNull FirebaseFirestore firestore) {
        cache = new DonatorsCacheManager(context, firestore);
        DonatorsMapper initFunc = new DonatorsMapper(this, 0);
        Completable src   = Completable.fromAction(initFunc);
        Completable bg         = src.subscribeOn(Schedulers.io());
        donators = bg.cache();
    }
}
