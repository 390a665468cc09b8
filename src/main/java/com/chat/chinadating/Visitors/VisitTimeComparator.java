/*
 * Null timestamps sort after all non-null ones, and two nulls compare equal. Arguments that are
 * not VisitorCacheEntry objects fail the cast.
 */
package com.chat.chinadating.Visitors;

import java.util.Comparator;

// ── Newest-first timestamp comparator ──────────────────────────────────────
public final class VisitTimeComparator implements Comparator {
    @Override public final int compare(Object a, Object b) {
        return compareEntries((VisitorCacheEntry) a, (VisitorCacheEntry) b);
    }
    private static int compareEntries(VisitorCacheEntry e1, VisitorCacheEntry e2) {
        if (e1.timestamp == null && e2.timestamp == null) return 0;
        if (e1.timestamp == null) return 1;
        if (e2.timestamp == null) return -1;
        // The operands are swapped, so later timestamps come first.
        return e2.timestamp.compareTo(e1.timestamp);
    }
}
