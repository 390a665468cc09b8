/*
 * Returns the cached comments or user posts that are newer than a repository's stored newest
 * timestamp, copied into query rows under the cache's read lock. An argumentType of 0 treats
 * holder as a CommentsRepository, and any other value treats it as a UserPostsRepository. The
 * cache is read only when bypassCache is false, both timestamps are set, and the cache's latest
 * date is strictly newer. A binary search counts the newer entries at the head of the list, which
 * assumes the list is ordered newest first. Every miss, including an empty result, returns the
 * repository's shared empty list.
 */
package com.chat.chinadating.Posts;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.posts.CommentsQuery;
import app.posts.PostsQuery;

import com.google.firebase.Timestamp;

public final class CachedCommentsCallable implements Callable {
    /**
     * Selects the branch: 0 reads comments, and any other value reads posts.
     */
    public final int argumentType;
    /**
     * Cast inside the chosen branch, so its runtime type must match argumentType or call throws
     * ClassCastException.
     */
    public final Object holder;
    public final boolean bypassCache;

    public CachedCommentsCallable(Object repository, boolean bypassCache, int argumentType) {
        this.argumentType = argumentType;
        this.holder = repository;
        this.bypassCache = bypassCache;
    }

    @Override
    public final Object call() {
        switch (argumentType) {
            case 0: {
                CommentsRepository r0 = (CommentsRepository) holder;
                Timestamp latestDate = r0.cache.latestCommentDate;
                if (latestDate != null) {
                    Timestamp newestCached = (Timestamp) r0.latestTimestamp.get();
                    // The cache can only hold something newer when its latest date is strictly
                    // after the stored one; equal dates skip the scan.
                    if (!bypassCache && newestCached != null && latestDate.compareTo(newestCached) > 0) {
                        CommentsCacheManager cache = r0.cache;
                        // Released in finally, so an exception during the scan cannot leave the
                        // lock held.
                        cache.readLock.lock();
                        ArrayList list;
                        try {
                            int size = cache.comments.size();
                            if (size == 0) {
                                list = new ArrayList<>();
                            } else {
                                // Binary search for the first comment not newer than the newest known date
                                int low = 0;
                                // After the loop, low is the count of leading entries newer than
                                // newestCached. With dates 50, 40, 30, 20 and newestCached 35: mid
                                // 2 (30) sets high to 2, then mid 1 (40) sets low to 2, so two
                                // entries are copied.
                                int high = size;
                                while (low < high) {
                                    // The addition binds before >>>, and the unsigned shift keeps
                                    // the midpoint non-negative even if the sum overflows.
                                    int mid = low + high >>> 1;
                                    CommentCacheEntry comment = (CommentCacheEntry) cache.comments.get(mid);
                                    if (comment != null) {
                                        Timestamp date = comment.date;
                                        if (date != null && date.compareTo(newestCached) > 0) {
                                            low = mid + 1;
                                            continue;
                                        }
                                    }
                                    // A null entry or null date is treated as not newer and
                                    // shrinks the upper bound.
                                    high = mid;
                                }
                                // Null entries in the prefix are skipped, so the list can end up
                                // shorter than its capacity.
                                list = new ArrayList<>(low);
                                for (int index = 0; index < low; index++) {
                                    CommentCacheEntry comment = (CommentCacheEntry) cache.comments.get(index);
                                    if (comment != null) {
                                        list.add(new CommentsQuery(comment.id, comment.comment, comment.date));
                                    }
                                }
                            }
                        } finally {
                            cache.readLock.unlock();
                        }
                        // An empty result falls through so that callers receive the shared
                        // constant rather than a fresh empty list.
                        if (!list.isEmpty()) {
                            return list;
                        }
                    }
                }
                return CommentsRepository.EMPTY_COMMENTS;
            }
            default: {
                UserPostsRepository r1 = (UserPostsRepository) holder;
                Timestamp latestDate = r1.cache.latestDate;
                if (latestDate != null) {
                    // For posts, lastCursor plays the role of the newest known timestamp.
                    Timestamp newestCached = (Timestamp) r1.lastCursor.get();
                    if (!bypassCache && newestCached != null && latestDate.compareTo(newestCached) > 0) {
                        UserPostsCacheManager cache = r1.cache;
                        cache.readLock.lock();
                        ArrayList list;
                        try {
                            int size = cache.posts.size();
                            if (size == 0) {
                                list = new ArrayList<>();
                            } else {
                                // Binary search for the first post not newer than the newest known date
                                int low = 0;
                                int high = size;
                                // Same search as the comments branch, comparing each post's
                                // timestamp.
                                while (low < high) {
                                    int mid = low + high >>> 1;
                                    CachedPost post = (CachedPost) cache.posts.get(mid);
                                    if (post != null) {
                                        Timestamp date = post.timestamp;
                                        if (date != null && date.compareTo(newestCached) > 0) {
                                            low = mid + 1;
                                            continue;
                                        }
                                    }
                                    high = mid;
                                }
                                list = new ArrayList<>(low);
                                for (int index = 0; index < low; index++) {
                                    CachedPost post = (CachedPost) cache.posts.get(index);
                                    if (post != null) {
                                        list.add(new PostsQuery(post.key, post.post, post.timestamp));
                                    }
                                }
                            }
                        } finally {
                            cache.readLock.unlock();
                        }
                        if (!list.isEmpty()) {
                            return list;
                        }
                    }
                }
                List empty = UserPostsRepository.EMPTY_LIST;
                return empty;
            }
        }
    }
}
