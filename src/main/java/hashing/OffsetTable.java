package hashing;

import java.util.Arrays;

/**
 * R8-merged open-addressing hash table of the chats' mapped file (app.chat.DiskCache), Object-typed arrays:
 * kind 3 = key (String[] keys) -> record offset (int[] values), kind 2 = record offset (int[] keys) -> record size
 * (int[] values). An empty slot holds Integer.MIN_VALUE (the offset of kind 3, the key of kind 2), a removed one
 * Integer.MIN_VALUE + 1. Kind 2 slots start at mask & (int) (offset * 2654435769L), kind 3 slots at mix(hash) & mask.
 */
public final class OffsetTable {
    static final int EMPTY = Integer.MIN_VALUE;
    static final int REMOVED = Integer.MIN_VALUE + 1;

    public final int kind;
    public int size;
    public Object keys;
    public Object values;
    public int mask;
    // slots taken since the last rehash (removed ones stay taken): at 3/4 of the table it is rebuilt
    private int used;

    public OffsetTable(int kind) {
        this.kind = kind;
    }

    public static int mix(int hash) {
        // -1640531527 is 2654435769 as an int, the same multiplier kind 2 uses. The xor folds high
        // bits into the low bits that the mask keeps.
        int h = hash * -1640531527;
        return h ^ (h >>> 16);
    }

    // kind 3: the offset stored for key, or Integer.MIN_VALUE
    public final int find(String key) {
        String[] k = (String[]) keys;
        int[] v = (int[]) values;
        // keys, values and mask must already hold a power-of-two table filled with EMPTY. The
        // probe stops at an EMPTY slot or after one full pass, and skips REMOVED slots.
        for (int idx = mix(key.hashCode()) & mask, n = 0; n <= mask; idx = (idx + 1) & mask, n++) {
            if (v[idx] == EMPTY) return EMPTY;
            if (v[idx] != REMOVED && key.equals(k[idx])) return v[idx];
        }
        return EMPTY;
    }

    // kind 3: key -> offset (replaces the key's former offset)
    public final void put(int offset, String key) {
        String[] k = (String[]) keys;
        int[] v = (int[]) values;
        // The first REMOVED slot is reused, but only after the scan reaches EMPTY without finding
        // the key.
        int free = -1;
        int idx = mix(key.hashCode()) & mask;
        for (int n = 0; n <= mask; idx = (idx + 1) & mask, n++) {
            if (v[idx] == EMPTY) break;
            if (v[idx] == REMOVED) {
                if (free < 0) free = idx;
            } else if (key.equals(k[idx])) {
                v[idx] = offset;
                return;
            }
        }
        if (free < 0) {
            free = idx;
            // Only taking an EMPTY slot raises used, because a reused REMOVED slot already
            // counted.
            used++;
        }
        k[free] = key;
        v[free] = offset;
        size++;
        // With 16 slots, the table is rebuilt at 12 used. The capacity doubles only when size is
        // at least half. Otherwise the same capacity is rebuilt to clear the REMOVED marks.
        if (used * 4 >= (mask + 1) * 3) rehash();
    }

    // kind 3, while the file is rewritten: same as put
    public final void insert(int offset, String key) {
        put(offset, key);
    }

    // kind 2: offset -> size
    public final void putValue(int offset, int value) {
        int[] k = (int[]) keys;
        int[] v = (int[]) values;
        int free = -1;
        // The long product is truncated to int before masking.
        int idx = mask & (int) (offset * 2654435769L);
        for (int n = 0; n <= mask; idx = (idx + 1) & mask, n++) {
            if (k[idx] == EMPTY) break;
            if (k[idx] == REMOVED) {
                if (free < 0) free = idx;
            } else if (k[idx] == offset) {
                v[idx] = value;
                return;
            }
        }
        if (free < 0) {
            free = idx;
            used++;
        }
        k[free] = offset;
        v[free] = value;
        size++;
        if (used * 4 >= (mask + 1) * 3) rehash();
    }

    private void rehash() {
        int capacity = mask + 1;
        if (size * 2 >= capacity) capacity *= 2;
        if (kind == 3) {
            String[] oldKeys = (String[]) keys;
            int[] oldValues = (int[]) values;
            String[] k = new String[capacity];
            int[] v = new int[capacity];
            Arrays.fill(v, EMPTY);
            int m = capacity - 1;
            for (int i = 0; i < oldKeys.length; i++) {
                // Since EMPTY and REMOVED mark slots, neither value can be stored as an offset
                // (kind 3) or as a key (kind 2).
                if (oldValues[i] == EMPTY || oldValues[i] == REMOVED) continue;
                int idx = mix(oldKeys[i].hashCode()) & m;
                while (v[idx] != EMPTY) idx = (idx + 1) & m;
                k[idx] = oldKeys[i];
                v[idx] = oldValues[i];
            }
            keys = k;
            values = v;
            mask = m;
        } else {
            int[] oldKeys = (int[]) keys;
            int[] oldValues = (int[]) values;
            int[] k = new int[capacity];
            int[] v = new int[capacity];
            Arrays.fill(k, EMPTY);
            int m = capacity - 1;
            for (int i = 0; i < oldKeys.length; i++) {
                if (oldKeys[i] == EMPTY || oldKeys[i] == REMOVED) continue;
                int idx = m & (int) (oldKeys[i] * 2654435769L);
                while (k[idx] != EMPTY) idx = (idx + 1) & m;
                k[idx] = oldKeys[i];
                v[idx] = oldValues[i];
            }
            keys = k;
            values = v;
            mask = m;
        }
        // The new arrays hold no REMOVED slots, so used equals size.
        used = size;
    }
}
