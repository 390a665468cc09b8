/*
 * Orders cache entries newest timestamp first and places entries without a timestamp after all
 * others, with such entries comparing equal to each other.
 */
package com.chat.chinadating.Matches;

import com.google.firebase.Timestamp;

import java.util.Comparator;

public final class MatchOrderComparator implements Comparator<MatchesCacheEntry> {
    @Override
    public final int compare(MatchesCacheEntry a, MatchesCacheEntry b) {
        Timestamp ta = a.timestamp;
        Timestamp tb = b.timestamp;
        if (ta == null && tb == null) return 0;
        if (ta == null) return 1;
        if (tb == null) return -1;
        return tb.compareTo(ta);
    }
}
