package com.chat.chinadating.Matches;

import K3.r_2;

import java.util.Comparator;

public final class MatchOrderComparator implements Comparator<MatchesCacheEntry> {
    @Override
    public final int compare(MatchesCacheEntry a, MatchesCacheEntry b) {
        r_2 ta = a.timestamp;
        r_2 tb = b.timestamp;
        if (ta == null && tb == null) return 0;
        if (ta == null) return 1;
        if (tb == null) return -1;
        return tb.a(ta);
    }
}
