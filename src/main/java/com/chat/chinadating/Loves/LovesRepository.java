package com.chat.chinadating.Loves;

import K3.r_2;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cache.CacheListener;
import app.loves.LovesResult;
import paging.PageResult;
import paging.UserData;
import utils.CacheUtils;
import utils.ResultCollector;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Source;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class LovesRepository {

    public static final ArrayList<LovesResult> EMPTY_LIST = new ArrayList<>(0);
    public static final PageResult<LovesResult> EMPTY_PAGE = new PageResult<>(Collections.emptyList(), false);

    public final LovesCacheManager cacheManager;
    public P.a_2 cursorStore;
    public final ConcurrentHashMap<Integer, Object> pageCursors = new ConcurrentHashMap<>(16, 0.75F, 2);
    public final AtomicReference<r_2> lastCursor = new AtomicReference<>(null);
    public final AtomicBoolean refreshing = new AtomicBoolean(false);
    public final AtomicBoolean loading = new AtomicBoolean(false);
    public final ConcurrentHashMap<Integer, String> pendingCursors = new ConcurrentHashMap<>(8, 0.75F, 2);
    public final AtomicBoolean savePending = new AtomicBoolean(false);
    public final SharedPreferences prefs;

    public final t5.b_2 pages;

//Khởi tạo Repository

    public LovesRepository(Context context, FirebaseFirestore db, String userId) {
        this.cacheManager = new LovesCacheManager(context, db, userId);
        this.prefs = CacheUtils.openPreferences("loves_cursors_", userId, context, 0);

        this.pages = new t5.b_2(
            new t5.d_2(
                new LovesSnapshotLoader(this),
                1
            ).Z(A5.e_2.a)
        );
        this.cacheManager.listenerRegistration = new CacheListener(this, 18);
    }

//loadpage: tải dữ liệu phân trang từ firestore bằng query

    public final v5.d_2 loadPage(int page, Object documentSnapshot) {
        //gốc tải ở server nhưng có lưu trữ bộ nhớ tạm
        v5.b_2 serverThenCache = com.bumptech.glide.d_2.l(cacheManager.buildQuery(30, null, documentSnapshot), Source.DEFAULT);

        v5.f_2 serverWithFallback = new v5.f_2(
                        new v5.h(serverThenCache,
                                new LovesPageFunction(this, page, 0), 1),
                        new LovesPageFunction(this, page, 1),
                0
        );
        return
                new v5.h(
                        serverWithFallback,
                        new ResultCollector(19),
                        2
                ).d(A5.e_2.a);

    }

    public final HashSet<String> collectStaleIds(ArrayList<LovesResult> arrayList) {
        HashSet<String> ids = new HashSet<String>();
        Iterator<LovesResult> iterator = arrayList.iterator();
        while (iterator.hasNext()) {
            LovesResult result = iterator.next();
            String loveId = result.name;
            UserData entry = (UserData) cacheManager.userCache.get(loveId);
            if (entry != null) {
                String defaultEntry = entry.name;
                if (!TextUtils.isEmpty(defaultEntry)) {
                    defaultEntry = entry.photoUrl;
                    if (!TextUtils.isEmpty(defaultEntry)) {
                        continue;
                    }
                }
            }
            ids.add(result.name);
        }
        return ids;
    }

    public final void saveCursors() {
        savePending.set(false);
        ConcurrentHashMap<Integer, String> map = pendingCursors;
        if (map.isEmpty()) {
            return;
        }
        try {
            HashMap<Integer, String> snapshot = new HashMap<>(map);
            SharedPreferences.Editor editor = prefs.edit();
            for (Map.Entry<Integer, String> entry : snapshot.entrySet()) {
                if (pageCursors.containsKey(entry.getKey())) {
                    editor.putString(String.valueOf(entry.getKey()), entry.getValue());
                }
            }
            editor.apply();
            for (Map.Entry<Integer, String> entry : snapshot.entrySet()) {
                map.remove(entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {
        }
    }



    public static Comparable parseCursor(String cursor) {
        try {
            if (cursor.startsWith("l:")) return Long.parseLong(cursor.substring(2));
            if (cursor.startsWith("s:")) return cursor.substring(2);
            int div = cursor.indexOf(':');
            if (div > 0) {
                long parsedSeconds = Long.parseLong(cursor.substring(0, div));
                return new r_2(Integer.parseInt(cursor.substring(div + 1)), parsedSeconds);
            }
        } catch (Exception e) {
        }
        return null;
    }
}
