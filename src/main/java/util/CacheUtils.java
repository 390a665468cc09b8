/*
 * Gathers static one-line helpers for concurrent sets, named preference files, layout inflation,
 * string joining, failed Tasks and RxJava subscribe failures. None of them keeps state, and each
 * call works only on its arguments.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

// Small static helpers shared by the caches, adapters and Rx plumbing (R8 had outlined them)
public final class CacheUtils {
    private CacheUtils() {
    }

    public static <T> Set<T> newConcurrentSet(float loadFactor, int capacity, int concurrency) {
        // The argument order differs from ConcurrentHashMap's constructor: loadFactor comes first
        // here but second in the map call.
        return Collections.newSetFromMap(new ConcurrentHashMap<T, Boolean>(capacity, loadFactor, concurrency));
    }

    public static SharedPreferences getPrefs(String prefix, String id, Context context, int mode) {
        // The file name is prefix plus id, so the prefix "chat_" and the id "42" open "chat_42".
        return context.getSharedPreferences(prefix + id, mode);
    }

    // Records the page of the item at index and returns the next loop index
    public static int indexEntry(int index, int perPage, Map map, Object key, int i, int step) {
        // Integer division gives a zero-based page, so index 25 with perPage 10 maps to page 2.
        map.put(key, index / perPage);
        // The returned loop index depends only on i and step, not on the recorded page.
        return i + step;
    }

    public static View inflate(ViewGroup parent, int layoutId, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, root, attachToRoot);
    }

    public static <T> Task<T> failedTask(String message) {
        // The Task is already failed, so its listeners fire with an Exception carrying the
        // message.
        return Tasks.forException(new Exception(message));
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static String concat(String first, String second, String third) {
        return first + second + third;
    }

    public static String appendIndex(int index, String prefix) {
        return prefix + index;
    }

    public static String appendPath(StringBuilder builder, String first, String second) {
        builder.append(first);
        builder.append(second);
        // The builder keeps both appended parts, so reusing it carries them into later calls.
        return builder.toString();
    }

    // What a source's subscribe throws when subscribeActual failed (RxJava's Single/Completable.subscribe)
    public static NullPointerException wrapFailure(Throwable error, String message, Throwable cause) {
        // throwIfFatal rethrows fatal errors such as VirtualMachineError and LinkageError before
        // any wrapping, and other errors fall through.
        Exceptions.throwIfFatal(error);
        NullPointerException npe = new NullPointerException(message);
        // The exception is only returned, not thrown, so the caller must throw it.
        npe.initCause(cause);
        return npe;
    }

    // The same for Observable.subscribe, which also reports the error to RxJavaPlugins
    public static NullPointerException wrapError(Throwable error, Throwable reported, String message, Throwable cause) {
        Exceptions.throwIfFatal(error);
        // Unlike wrapFailure, this also reports a possibly different throwable to the global
        // RxJava error handler.
        RxJavaPlugins.onError(reported);
        NullPointerException npe = new NullPointerException(message);
        npe.initCause(cause);
        return npe;
    }
}
