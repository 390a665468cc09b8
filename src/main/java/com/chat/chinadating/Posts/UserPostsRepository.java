package com.chat.chinadating.Posts;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Source;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import schedulers.IoScheduler;

import app.screens.GenericCallbackAdapter;

import caching.CacheListener;

import utils.CacheUtils;

import paging.PostsPage;

import streams.Observable;
import streams.ObservableCreate;
import streams.ObservableSubscribeOn;

import operators.ChatSource;
import operators.ChatSourceOp;
import operators.FlatMapOp;
import operators.MapOp;

import dates.Timestamp;

public final class UserPostsRepository {

    public static final ArrayList EMPTY_LIST = new ArrayList(0);
    public static final PostsPage EMPTY_PAGE = new PostsPage(Collections.emptyList(), false);
    public final UserPostsCacheManager cache;
    public final ConcurrentHashMap pageCursors = new ConcurrentHashMap<>(16, 0.75f, 2);
    public final AtomicReference lastCursor = new AtomicReference<>(null);
    public final AtomicBoolean initialized = new AtomicBoolean(false);
    public final AtomicBoolean loading = new AtomicBoolean(false);
    public final ConcurrentHashMap pendingCursors = new ConcurrentHashMap<>(8, 0.75f, 2);
    public final AtomicBoolean dirty = new AtomicBoolean(false);
    public final SharedPreferences prefs;
    public final Observable pages;

    public UserPostsRepository(Context context, FirebaseFirestore firestore, String userId) {
        cache = new UserPostsCacheManager(context, firestore, userId);
        prefs = CacheUtils.openPrefs("posts_cursors_", userId, context, 0);
        ObservableSubscribeOn observable = new ObservableCreate(new CacheTask(this, 0), 1).subscribeOn(IoScheduler.INSTANCE);
        pages = new Observable(observable);
        cache.listener = new CacheListener(this, 28);
    }

    // Convierte la clave guardada ("l:", "s:" o "segundos:nanos") en el cursor original.
    public static Comparable parseCursor(String s) {
        try {
            if (s.startsWith("l:")) {
                return Long.parseLong(s.substring(2));
            } else {
                if (s.startsWith("s:")) {
                    return s.substring(2);
                } else {
                    int sep = s.indexOf(':');
                    if (sep > 0) {
                        long sec = Long.parseLong(s.substring(0, sep));
                        int nano = Integer.parseInt(s.substring(sep + 1));
                        return new Timestamp(nano, sec);
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    public final ChatSource fetchPage(int page, Object after) {
        ChatSourceOp task = com.bumptech.glide.d_2.l(this.cache.buildQuery(30, null, after), Source.DEFAULT);
        MapOp task2 = new MapOp(task, new PageResultHandler(this, page, 0), 1);
        FlatMapOp task3 = new FlatMapOp(task2, new PageResultHandler(this, page, 1), 0);
        MapOp task4 = new MapOp(task3, new GenericCallbackAdapter(19), 2);
        return task4.subscribeOn(IoScheduler.INSTANCE);
    }

    public final void saveCursors() {
        dirty.set(false);
        if (pendingCursors.isEmpty()) return;
        try {
            HashMap snap = new HashMap(pendingCursors);
            SharedPreferences.Editor ed = prefs.edit();

            for (Object o : snap.entrySet()) {
                Map.Entry e = (Map.Entry) o;
                if (!pageCursors.containsKey(e.getKey())) continue;
                ed.putString(String.valueOf(e.getKey()), (String) e.getValue());
            }
            ed.apply();

            for (Object o : snap.entrySet()) {
                Map.Entry e = (Map.Entry) o;
                pendingCursors.remove(e.getKey(), e.getValue());
            }
        } catch (Exception ignored) {
        }
    }
}
