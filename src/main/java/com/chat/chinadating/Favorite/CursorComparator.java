/*
 * Orders FavoriteRecord objects for the cached favorites list, which FavoritesCacheTask sorts with
 * it and CachedFavoritesCallable binary-searches.
 */
package com.chat.chinadating.Favorite;

import java.util.Comparator;

// Sorts by savedAt descending (newest first), with null timestamps last.
public final class CursorComparator implements Comparator {

    @Override
    public final int compare(Object o1, Object o2) {
        FavoriteRecord r1 = (FavoriteRecord) o1;
        FavoriteRecord r2 = (FavoriteRecord) o2;
        // Comparing r2 to r1 gives descending order: savedAt 10 against 20 returns positive, so 20
        // sorts first.
        return (r1.savedAt == null && r2.savedAt == null) ? 0 :
                (r1.savedAt == null) ? 1 :
                        (r2.savedAt == null) ? -1 :
                                r2.savedAt.compareTo(r1.savedAt);
    }
}
