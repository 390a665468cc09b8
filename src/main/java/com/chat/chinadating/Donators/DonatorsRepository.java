package com.chat.chinadating.Donators;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import model.PageResult;

import schedulers.WorkScheduler;

import streams.ScheduledStream;

public final class DonatorsRepository {
    public static final ArrayList EMPTY_LIST = new ArrayList<>(0);
    public static final PageResult EMPTY_PAGE = new PageResult(Collections.emptyList(), false);

    public final AtomicBoolean ready = new AtomicBoolean(false);
    public final t5.b_2 donators;
    public final DonatorsCacheManager cache;

    public DonatorsRepository(@NonNull Context context, @NonNull FirebaseFirestore firestore) {
        cache = new DonatorsCacheManager(context, firestore);
        DonatorsMapper initFunc = new DonatorsMapper(this, 0);
        t5.d_2 src   = new t5.d_2(initFunc, 1);
        ScheduledStream bg         = src.Z(WorkScheduler.INSTANCE);
        donators = new t5.b_2(bg);
    }
}
