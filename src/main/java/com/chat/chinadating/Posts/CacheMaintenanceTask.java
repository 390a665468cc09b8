/*
 * Runs one maintenance step on a UserPostsCacheManager, chosen by the integer kind. Kinds 0 and
 * default do no work themselves: they wrap a task of kind 3 or 1 and pass it to d_2.z. Kind 1
 * clears both preference stores, kind 2 loads cached posts into the in-memory list and index, kind
 * 3 persists a snapshot of the user cache, and kind 4 flushes pending writes. Kind 2 counts down
 * loadedLatch in every outcome, which CacheTask kind 0 waits on.
 */
package com.chat.chinadating.Posts;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

public final class CacheMaintenanceTask implements Runnable {

    /**
     * Selects the branch in run; any value other than 0 to 4 takes the default branch.
     */
    public final int kind;
    public final UserPostsCacheManager cache;

    public CacheMaintenanceTask(UserPostsCacheManager cache, int kind) {
        this.kind = kind;
        this.cache = cache;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                UserPostsCacheManager mgr = cache;
                // A kind 0 task only builds a kind 3 task and hands it on.
                com.bumptech.glide.d_2.z(new CacheMaintenanceTask(mgr, 3));
                break;
            case 1:
                UserPostsCacheManager cm = cache;
                // Both stores are emptied with apply(), which queues the disk write instead of
                // blocking.
                cm.postPrefs.edit().clear().apply();
                cm.userPrefs.edit().clear().apply();
                break;
            case 2:
                // Carga las publicaciones guardadas localmente y reconstruye el índice.
                UserPostsCacheManager c = cache;
                try {
                    ArrayList local = c.getAllCachedPosts();
                    if (!local.isEmpty()) {
                        // After sorting, index 0 holds the post that POST_ORDER ranks first; its
                        // timestamp becomes latestDate below.
                        Collections.sort(local, UserPostsCacheManager.POST_ORDER);
                        // The write lock covers posts, seenIds, postCount and the index together,
                        // so readers taking the read lock never see them out of step.
                        c.writeLock.lock();
                        try {
                            c.posts.ensureCapacity(local.size());
                            int i = 0;
                            int j = local.size();
                            while (i < j) {
                                int idx = i++;
                                CachedPost post = (CachedPost) local.get(idx);
                                // Null posts and posts with an empty key are skipped, so postCount
                                // can end up smaller than local.size().
                                if (post != null && !TextUtils.isEmpty(post.key)) {
                                    c.posts.add(post);
                                    c.seenIds.add(post.key);
                                }
                            }
                            c.postCount.set(c.posts.size());
                            c.rebuildIndex();
                            // latestDate is taken from element 0 of the sorted local list, not
                            // from posts.
                            c.latestDate = ((CachedPost) local.get(0)).timestamp;
                        } finally {
                            c.writeLock.unlock();
                        }
                    }
                } catch (Exception ignored) {
                } finally {
                    // The countdown sits in finally, so a waiter is released even when loading
                    // throws or nothing was cached.
                    c.loadedLatch.countDown();
                }
                break;
            case 3:
                java.util.Map snap = cache.userCache.snapshot();
                // An empty snapshot writes nothing to userPrefs.
                if (!snap.isEmpty()) {
                    com.bumptech.glide.d_2.C(cache.userPrefs, snap);
                }
                break;
            case 4:
                UserPostsCacheManager pm = cache;
                pm.flushPendingWrites();
                break;
            default:
                UserPostsCacheManager pc = cache;
                // The default branch hands on a kind 1 task, the one that clears both preference
                // stores.
                com.bumptech.glide.d_2.z(new CacheMaintenanceTask(pc, 1));
                break;
        }
    }
}
