/*
 * Orders cached report entries by date, newest first, with undated entries last. The mode chosen
 * at construction selects which entry type is cast and which timestamp field is read. All four
 * branches apply the same rule.
 */
package com.chat.chinadating.Reports;

import java.util.Comparator;

import com.google.firebase.Timestamp;

/**
 * The Comparator is raw, so a wrong mode for the list type fails with a ClassCastException when
 * sorting.
 */
public final class CachedItemComparator implements Comparator {
    public final int mode;

    public CachedItemComparator(int i) {
        this.mode = i;
    }

    @Override
    public final int compare(Object o, Object o1) {
        int i = this.mode;
        // Mode 0 compares posts by reportDate, mode 1 compares CachedReport by date, mode 2
        // compares SerializedReport by date, and any other mode compares SupportCacheEntry by
        // timestamp.
        if (i == 0) {
            CachedPostEntry cachedPost = (CachedPostEntry) o;
            CachedPostEntry cachedItem = (CachedPostEntry) o1;
            RedportedPostsCacheManager.DATE_COMPARATOR.getClass();
            Timestamp timestamp = cachedPost.reportDate;
            Timestamp timestamp2 = cachedItem.reportDate;
            if (timestamp == null && timestamp2 == null) {
                return 0;
            }
            // A null date sorts after a non-null one. For example, comparing (null, t) returns 1,
            // so the null entry moves toward the end.
            if (timestamp == null) {
                return 1;
            }
            if (timestamp2 == null) {
                return -1;
            }
            // The arguments are compared in reverse order to get descending order. If the first
            // date is older, the result is positive, so the newer entry comes first.
            return timestamp2.compareTo(timestamp);
        } else if (i == 1) {
            CachedReport cachedReport = (CachedReport) o;
            CachedReport cachedItem2 = (CachedReport) o1;
            ReportedCommentsCacheManager.DATE_COMPARATOR.getClass();
            Timestamp timestamp3 = cachedReport.date;
            Timestamp timestamp4 = cachedItem2.date;
            if (timestamp3 == null && timestamp4 == null) {
                return 0;
            }
            if (timestamp3 == null) {
                return 1;
            }
            if (timestamp4 == null) {
                return -1;
            }
            return timestamp4.compareTo(timestamp3);
        } else if (i == 2) {
            SerializedReport serializedReport = (SerializedReport) o;
            SerializedReport cachedItem3 = (SerializedReport) o1;
            ReportedUserCacheManager.DATE_COMPARATOR.getClass();
            Timestamp timestamp5 = serializedReport.date;
            Timestamp timestamp6 = cachedItem3.date;
            if (timestamp5 == null && timestamp6 == null) {
                return 0;
            }
            if (timestamp5 == null) {
                return 1;
            }
            if (timestamp6 == null) {
                return -1;
            }
            return timestamp6.compareTo(timestamp5);
        } else {
            // Every mode above 2 falls through to this branch, not only mode 3.
            SupportCacheEntry supportCacheEntry = (SupportCacheEntry) o;
            SupportCacheEntry cachedItem4 = (SupportCacheEntry) o1;
            SupportsCacheManager.DATE_COMPARATOR.getClass();
            Timestamp timestamp7 = supportCacheEntry.timestamp;
            Timestamp timestamp8 = cachedItem4.timestamp;
            if (timestamp7 == null && timestamp8 == null) {
                return 0;
            }
            if (timestamp7 == null) {
                return 1;
            }
            if (timestamp8 == null) {
                return -1;
            }
            return timestamp8.compareTo(timestamp7);
        }
    }
}
