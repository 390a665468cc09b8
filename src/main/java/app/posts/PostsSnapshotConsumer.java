/*
 * Handles results and errors of the posts feed's three queries, initial load, load-more and
 * refresh, with kind choosing the branch. Result branches turn documents into posts through
 * collectPosts, merge them into the adapter's AsyncListDiffer list, keep the paging cursor
 * (lastSnapshot), the newest post time (cancelToken) and the loaded id set up to date, and clear
 * the branch's busy flag (loading, paused or loadingMore). The items list and seen set come from
 * the fragment's ObjectPool; branches that get past the ready check hand them back, so anything
 * kept beyond accept is copied first. Error branches show a message only while the fragment is
 * ready.
 */
package app.posts;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import io.reactivex.rxjava3.functions.Consumer;
import com.google.firebase.Timestamp;
import pool.ObjectPool;

// kind 0/1: load-more result/error, 2/3: initial load result/error, 4/other: refresh result/error
public final class PostsSnapshotConsumer
    implements Consumer {
    public final int kind;
    public final PostsFragment owner;
    /**
     * Pooled list the page's posts are collected into; it must not be kept once accept hands it
     * back to the pool.
     */
    public final ArrayList items;
    /**
     * Pooled id set filled alongside items; on success its ids are added to fragment.loadedIds.
     */
    public final HashSet seen;

    public PostsSnapshotConsumer(PostsFragment owner,
                                 ArrayList items,
                                 HashSet seen,
                                 int kind) {
        this.kind = kind;
        this.owner = owner;
        this.items = items;
        this.seen = seen;
    }

    @Override
    public final void accept(Object value) {
        switch (this.kind) {
            case 0: {
                final QuerySnapshot docs = (QuerySnapshot) value;
                PostsFragment fragment = this.owner;
                // An unready fragment only clears the paging flag and the page is dropped.
                if (!fragment.isReady()) {
                    fragment.paused = false;
                    return;
                }
                ArrayList items = this.items;
                HashSet seen = this.seen;
                ObjectPool pool = fragment.pool;
                try {
                    // An empty page means no more posts, so needsRefresh false stops further
                    // load-more.
                    if (docs == null || docs.isEmpty()) {
                        fragment.needsRefresh = false;
                    } else {
                        List<DocumentSnapshot> documents = docs.getDocuments();
                        fragment.collectPosts(documents, items, seen, true);
                        boolean empty = items.isEmpty();
                        HashSet loaded = fragment.loadedIds;
                        if (!empty) {
                            // Appends the new posts after the current ones in a fresh list, since
                            // items goes back to the pool in finally and the differ must not hold
                            // it.
                            ArrayList merged = new ArrayList<>(
                                fragment.adapter.asyncListDiffer.getCurrentList().size() + items.size());
                            merged.addAll(fragment.adapter.asyncListDiffer.getCurrentList());
                            merged.addAll(items);
                            loaded.addAll(seen);
                            fragment.adapter.asyncListDiffer.submitList(merged, null);
                        }
                        boolean has = false;
                        if (!documents.isEmpty()) {
                            // The page's last document is kept as the cursor for the next page.
                            fragment.lastSnapshot = documents.get(documents.size() - 1);
                        }
                        // Throws NullPointerException when likeCache is null, which the catch
                        // below reports.
                        fragment.likeCache.getClass();
                        // More pages are assumed only for a full page of 8 while under 500 loaded
                        // ids: 8 docs with 120 loaded gives true, 5 docs or 500 loaded gives
                        // false.
                        boolean full = docs.size() == 8;
                        if (full && loaded.size() < 500) {
                            has = true;
                        }
                        fragment.needsRefresh = has;
                    }
                    fragment.paused = false;
                } catch (Exception e) {
                    fragment.paused = false;
                    fragment.showError(
                            "Load more error: " + e.getMessage());
                } finally {
                    // Runs on every path past the ready check, so the containers must not be
                    // touched after accept.
                    pool.releaseList(items);
                    pool.releaseSet(seen);
                }
                return;
            }
            case 1: {
                final Throwable err = (Throwable) value;
                PostsFragment fragment = this.owner;
                if (fragment.isReady()) {
                    fragment.showError("Failed to load more posts: "
                            + err.getMessage());
                }
                fragment.paused = false;
                ObjectPool pool = fragment.pool;
                pool.releaseList(this.items);
                pool.releaseSet(this.seen);
                return;
            }
            case 2: {
                ArrayList items = this.items;
                HashSet seen = this.seen;
                final QuerySnapshot docs = (QuerySnapshot) value;
                PostsFragment fragment = this.owner;
                ObjectPool pool = fragment.pool;
                if (!fragment.isReady()) {
                    fragment.loading = false;
                    ((SwipeRefreshLayout) fragment.binding.swipeRefresh).setRefreshing(false);
                    return;
                }
                HashSet loaded = fragment.loadedIds;
                try {
                    // A fresh load starts paging over: loaded ids, cursor and the has-more flag
                    // are reset first.
                    loaded.clear();
                    fragment.lastSnapshot = null;
                    fragment.needsRefresh = true;
                    if (docs == null || docs.isEmpty()) {
                        fragment.needsRefresh = false;
                        fragment.loading = false;
                        ((SwipeRefreshLayout) fragment.binding.swipeRefresh).setRefreshing(false);
                        // An empty result clears the list; returning here still passes through
                        // finally, which releases the containers.
                        fragment.adapter.asyncListDiffer.submitList(new ArrayList<>(), null);
                        return;
                    }
                    List<DocumentSnapshot> documents = docs.getDocuments();
                    fragment.collectPosts(documents, items, seen, false);
                    if (!documents.isEmpty()) {
                        DocumentSnapshot firstDoc = documents.get(0);
                        if (firstDoc != null) {
                            // The first document's post_date becomes cancelToken when its seconds
                            // are positive; refresh compares new posts against it.
                            Timestamp ts = firstDoc.getTimestamp("post_date");
                            if (ts != null && ts.getSeconds() > 0) {
                                fragment.cancelToken = ts;
                            }
                        }
                        fragment.lastSnapshot = documents.get(documents.size() - 1);
                    }
                    fragment.likeCache.getClass();
                    // Same full-page test as load-more, with no 500-id cap.
                    fragment.needsRefresh = (docs.size() == 8);
                    loaded.addAll(seen);
                    fragment.loading = false;
                    ((SwipeRefreshLayout) fragment.binding.swipeRefresh).setRefreshing(false);
                    PostsAdapter postsAdapter = fragment.adapter;
                    // Copied because items is returned to the pool in finally.
                    ArrayList list = new ArrayList<>(items);
                    // After the differ commits the list, the kind 1 task refreshes the visible
                    // like states.
                    PostsScrollTask callback = new PostsScrollTask(fragment, 1);
                    postsAdapter.asyncListDiffer.submitList(list, callback);
                } catch (Exception e) {
                    fragment.loading = false;
                    ((SwipeRefreshLayout) fragment.binding.swipeRefresh).setRefreshing(false);
                    fragment.showError("Process error: "
                            + e.getMessage());
                } finally {
                    pool.releaseList(items);
                    pool.releaseSet(seen);
                }
                return;
            }
            case 3: {
                final Throwable err = (Throwable) value;
                PostsFragment fragment = this.owner;
                if (fragment.isReady()) {
                    fragment.showError("Failed to load posts: "
                            + err.getMessage());
                    ((SwipeRefreshLayout) fragment.binding.swipeRefresh).setRefreshing(false);
                }
                // Cleared whether or not the fragment is ready, and the containers are released
                // either way.
                fragment.loading = false;
                ObjectPool pool = fragment.pool;
                pool.releaseList(this.items);
                pool.releaseSet(this.seen);
                return;
            }
            case 4: {
                final QuerySnapshot docs = (QuerySnapshot) value;
                PostsFragment fragment = this.owner;
                if (!fragment.isReady()) {
                    fragment.loadingMore = false;
                    return;
                }
                ArrayList items = this.items;
                HashSet seen = this.seen;
                ObjectPool pool = fragment.pool;
                try {
                    if (docs != null && !docs.isEmpty()) {
                        List<DocumentSnapshot> documents = docs.getDocuments();
                        DocumentSnapshot firstDoc = documents.get(0);
                        if (firstDoc != null) {
                            Timestamp ts = firstDoc.getTimestamp("post_date");
                            // cancelToken only moves forward: a first post newer than the stored
                            // time replaces it, an older or equal one leaves it.
                            if (ts != null && ts.getSeconds() > 0
                                    && (fragment.cancelToken == null
                                        || ts.compareTo(fragment.cancelToken) > 0)) {
                                fragment.cancelToken = ts;
                            }
                        }
                        fragment.collectPosts(documents, items, seen, true);
                        if (!items.isEmpty()) {
                            // New posts go first, then as many old ones as fit under 500: 30 new
                            // and 490 old leaves room 470, so 470 old are kept and the list holds
                            // 500; with 500 or more new posts no old ones are added.
                            int remainingSpace = 500 - items.size();
                            int oldListSize = fragment.adapter.asyncListDiffer.getCurrentList().size();
                            ArrayList current = new ArrayList<>(
                                Math.min(items.size() + oldListSize, 500));
                            current.addAll(items);
                            if (remainingSpace > 0 && oldListSize > 0) {
                                int end = Math.min(oldListSize, remainingSpace);
                                current.addAll(fragment.adapter.asyncListDiffer.getCurrentList()
                                        .subList(0, end));
                            }
                            fragment.loadedIds.addAll(seen);
                            PostsAdapter postsAdapter = fragment.adapter;
                            // Once the merged list is committed, the kind 0 task scrolls to the
                            // top so the new posts are visible.
                            PostsScrollTask callback = new PostsScrollTask(fragment, 0);
                            postsAdapter.asyncListDiffer.submitList(current, callback);
                        }
                    }
                    ((SwipeRefreshLayout) fragment.binding.swipeRefresh).setRefreshing(false);
                    fragment.loadingMore = false;
                    ((RecyclerView) fragment.binding.recyclerView).setAlpha(0.7f);
                    ((RecyclerView) fragment.binding.recyclerView).animate().alpha(1f).setDuration(300).start();
                } catch (Exception e) {
                    fragment.loadingMore = false;
                    ((SwipeRefreshLayout) fragment.binding.swipeRefresh).setRefreshing(false);
                    fragment.showError("Refresh error: "
                            + e.getMessage());
                } finally {
                    pool.releaseList(items);
                    pool.releaseSet(seen);
                }
                return;
            }
            default: {
                final Throwable err = (Throwable) value;
                PostsFragment fragment = this.owner;
                if (fragment.isReady()) {
                    fragment.showError("Failed to refresh posts: "
                            + err.getMessage());
                    ((SwipeRefreshLayout) fragment.binding.swipeRefresh).setRefreshing(false);
                }
                // loadingMore is the flag refresh uses; it is cleared on every refresh error.
                fragment.loadingMore = false;
                ObjectPool pool = fragment.pool;
                pool.releaseList(this.items);
                pool.releaseSet(this.seen);
            }
        }
    }
}
