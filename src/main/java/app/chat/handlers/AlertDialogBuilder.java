package app.chat.handlers;

import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * R8-merged holder (not a dialog builder: callers that build an AlertDialog use androidx.appcompat's AlertDialog.Builder):
 * (int kind, byte) 11 = the chats cache's read/write lock stripes (mask, locks);
 * (int capacity, int kind) 0 = a settings map key -> value of the Privacy/Notification screens (put(value, key)).
 */
public final class AlertDialogBuilder {
    public final int kind;
    public final int mask;
    public final Object locks;
    public final HashMap<String, String> map;

    public AlertDialogBuilder(int kind, byte unused) {
        this.kind = kind;
        ReentrantReadWriteLock[] stripes = new ReentrantReadWriteLock[16];
        for (int i = 0; i < stripes.length; i++) stripes[i] = new ReentrantReadWriteLock();
        this.locks = stripes;
        this.mask = stripes.length - 1;
        this.map = null;
    }

    public AlertDialogBuilder(int capacity, int kind) {
        this.kind = kind;
        this.mask = 0;
        this.locks = null;
        this.map = new HashMap<>(capacity);
    }

    public final synchronized void put(String value, String key) {
        map.put(key, value);
    }

    public final synchronized Object get(String key) {
        return map.get(key);
    }

    public final synchronized void clear() {
        map.clear();
    }

    public final synchronized boolean isEmpty() {
        return map.isEmpty();
    }

    public final synchronized int size() {
        return map.size();
    }

    public final synchronized HashSet<String> keys() {
        return new HashSet<>(map.keySet());
    }
}
