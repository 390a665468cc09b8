/*
 * Compares two cache records by date for sorting, and mode chooses the record type. Mode 0
 * compares CommentCacheEntry dates, and any other mode compares CachedPost timestamps. Both
 * branches apply the same rule, so one class serves both caches.
 */
package com.chat.chinadating.Posts;

import java.util.Comparator;

// Orders entries newest first; entries without a date go last.
public final class DateOrderComparator implements Comparator {

    public DateOrderComparator(int mode) {
        super();
        this.mode = mode;
    }

    @Override
    public final int compare(Object first, Object second) {
        switch(this.mode) {
            case 0: {
                CommentCacheEntry firstEntry = (CommentCacheEntry) first;
                CommentCacheEntry secondEntry = (CommentCacheEntry) second;
                int result;
                // Two missing dates count as equal, and a missing first date returns 1. Otherwise
                // the second date is compared to the first, reversing the natural order. With a
                // first date of 10:00 and a second of 11:00, the result is positive, so the 11:00
                // entry sorts ahead.
                if (firstEntry.date == null && secondEntry.date == null) {
                    result = 0;
                } else if (firstEntry.date == null) {
                    result = 1;
                } else {
                    int order;
                    if (secondEntry.date != null) {
                        order = secondEntry.date.compareTo(firstEntry.date);
                    } else {
                        // A dated first entry against an undated second returns -1, keeping the
                        // undated one behind.
                        order = -1;
                    }

                    result = order;
                }

                return result;
            }
            default: {
                CachedPost firstPost = (CachedPost) first;
                CachedPost secondPost = (CachedPost) second;
                int result;
                // Same ordering rule, applied to CachedPost timestamps.
                if (firstPost.timestamp == null && secondPost.timestamp == null) {
                    result = 0;
                } else if (firstPost.timestamp == null) {
                    result = 1;
                } else {
                    int order = -1;
                    if (secondPost.timestamp != null) {
                        order = secondPost.timestamp.compareTo(firstPost.timestamp);
                    }

                    result = order;
                }

                return result;
            }
        }
    }

    public final int mode;
}
