/*
 * Orders cache entries by donation time, newest first, for sorting the cached donator list.
 */
package com.chat.chinadating.Donators;

import androidx.annotation.NonNull;

import java.util.Comparator;

public final class DonateTimeComparator implements Comparator<DonatorsCacheEntry> {
    @Override
    public final int compare(@NonNull DonatorsCacheEntry a, @NonNull DonatorsCacheEntry b) {
        // Descending: newest donation first.
        return Long.compare(b.time, a.time);
    }
}
