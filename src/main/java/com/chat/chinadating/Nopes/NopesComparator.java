/*
 * Orders cache entries by time, newest first, with entries that have no time at the end. Two
 * untimed entries compare equal; for example, times 200 and 100 sort as 200 then 100, and a null
 * time follows both.
 */
package com.chat.chinadating.Nopes;

import com.google.firebase.Timestamp;

import java.util.Comparator;

public final class NopesComparator implements Comparator {

    @Override
    public final int compare(Object first, Object second) {
        CacheEntry firstTyped = (CacheEntry) first;
        CacheEntry secondTyped = (CacheEntry) second;

        Timestamp ts1 = firstTyped.time;
        Timestamp ts2 = secondTyped.time;

        if (ts1 == null && ts2 == null) {
            return 0;
        }

        if (ts1 == null) {
            return 1;
        }

        if (ts2 == null) {
             return -1;
        }

        // newest first
        return ts2.compareTo(ts1);
    }
}
