package com.bumptech.glide;

import android.content.SharedPreferences;
import android.util.Base64;

import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.Source;

import io.reactivex.rxjava3.core.Single;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import storage.UserData;

// Not a Glide class: the app's static helpers that R8 merged under this name (the callers keep it)
public final class d_2 {
    static final ExecutorService serialExecutor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "cache-writer");
        thread.setDaemon(true);
        return thread;
    });

    private d_2() {
    }

    // Runs a cache's preference or disk write on the shared background writer, in order
    public static void z(Runnable runnable) {
        serialExecutor.execute(runnable);
    }

    // The query's result from the given source, as a Single
    public static Single<QuerySnapshot> l(Query query, Source source) {
        return Single.create(emitter -> query.get(source)
                .addOnSuccessListener(emitter::onSuccess)
                .addOnFailureListener(emitter::onError));
    }

    // Saves a user cache snapshot (id -> UserData) to the cache's preferences, "user_" + id -> Base64 bytes
    public static void C(SharedPreferences prefs, Map snapshot) {
        if (prefs == null || snapshot == null) return;
        SharedPreferences.Editor editor = prefs.edit();
        for (Object entry : snapshot.entrySet()) {
            Map.Entry e = (Map.Entry) entry;
            if (e.getValue() instanceof UserData && UserData.isValid((UserData) e.getValue())) {
                editor.putString("user_" + e.getKey(), Base64.encodeToString(((UserData) e.getValue()).toBytes(), Base64.DEFAULT));
            }
        }
        editor.apply();
    }
}
