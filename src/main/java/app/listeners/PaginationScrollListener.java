/*
 * Drives infinite scrolling for many list screens. One scroll listener class serves them all, and
 * kind chooses which screen type target is cast to. On each downward scroll the listener checks
 * the screen's loading flag, its more-pages flag and its liveness check, and whether the last
 * visible row is within three of the end; if all pass, it asks the screen for its next page,
 * passing false. Kind 14 instead paginates a posts fragment directly: it takes a list and a set
 * from pools and subscribes to the next snapshot load on the main thread. Only kind 14 also reacts
 * when scrolling stops.
 */
package app.listeners;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chat.chinadating.Blocks.BlocksActivity;
import com.chat.chinadating.Donators.DonatorsActivity;
import com.chat.chinadating.Favorite.FavoritesActivity;
import com.chat.chinadating.Likes.LikesActivity;
import com.chat.chinadating.Loves.LovesActivity;
import com.chat.chinadating.Matches.MatchesActivity;
import com.chat.chinadating.Nopes.NopesActivity;
import com.chat.chinadating.Posts.CommentsActivity;
import com.chat.chinadating.Posts.UserPostsActivity;
import com.chat.chinadating.Reports.ReportedCommentsActivity;
import com.chat.chinadating.Reports.ReportedPostsActivity;
import com.chat.chinadating.Reports.ReportedUsersActivity;
import com.chat.chinadating.Reports.SupportActivity;
import com.chat.chinadating.Visitors.VisitorsActivity;

import app.chat.handlers.LruCache2;
import util.CollectionPool;
import pool.ObjectPool;
import app.posts.PostsFragment;
import app.posts.PostsSnapshotConsumer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Objects;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import supplier.SupplierFactory;

/**
 * Holds no state beyond kind and target, so each list gets its own instance. Target must be the
 * screen type that kind selects, or the cast in onScrolled throws ClassCastException.
 */
public final class PaginationScrollListener extends RecyclerView.OnScrollListener {
    /**
     * Selects the branch in both callbacks. Kinds 0 to 10 and 12 to 14 each map to one screen
     * type, and any other value falls to the user posts branch.
     */
    public final int kind;
    /**
     * Screen whose fields are read and whose load method is called; it is typed as Object so one
     * class can serve every kind.
     */
    public final Object target;

    public PaginationScrollListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        switch (kind) {
            case 0:
                // Upward scrolls and purely horizontal ones leave dy at zero or below and never
                // trigger a load; every branch opens with this same guard.
                if (dy <= 0) return;
                ReportedCommentsActivity commentsActivity = (ReportedCommentsActivity) target;
                // Loads only when no load is running, refreshRequested is true, the activity is
                // still active and the last visible row is near the end. Example: with 20 reports,
                // size minus 3 is 17, so a last visible position of 16 returns and 17 or more
                // calls loadReports.
                if (commentsActivity.loading.get()
                        || !commentsActivity.refreshRequested
                        || commentsActivity.layoutManager.findLastVisibleItemPosition() < commentsActivity.reports.size() - 3
                        || commentsActivity.loading.get()
                        || !commentsActivity.refreshRequested
                        || !commentsActivity.isActive()) {
                    return;
                }
                // Every page loader called from this listener receives false, never true.
                commentsActivity.loadReports(false);
                break;
            case 1:
                if (dy <= 0) return;
                ReportedPostsActivity postsActivity = (ReportedPostsActivity) target;
                // Reported posts gate on refreshing, resetScrollOnLoad and isAlive: a load
                // proceeds only when refreshing is false and the other two are true.
                if (postsActivity.refreshing.get()
                        || !postsActivity.resetScrollOnLoad
                        || !postsActivity.isAlive()
                        || postsActivity.layoutManager.findLastVisibleItemPosition() < postsActivity.posts.size() - 3
                        || postsActivity.refreshing.get()
                        || !postsActivity.resetScrollOnLoad
                        || !postsActivity.isAlive()) {
                    return;
                }
                postsActivity.loadPosts(false);
                break;
            case 2:
                if (dy <= 0) return;
                ReportedUsersActivity usersActivity = (ReportedUsersActivity) target;
                // Reported users gate on loading and pendingScrollToTop; pendingScrollToTop must
                // be true before more items are loaded.
                if (usersActivity.loading.get()
                        || !usersActivity.pendingScrollToTop
                        || usersActivity.layoutManager.findLastVisibleItemPosition() < usersActivity.items.size() - 3
                        || usersActivity.loading.get()
                        || !usersActivity.pendingScrollToTop
                        || !usersActivity.isAlive()) {
                    return;
                }
                usersActivity.loadItems(false);
                break;
            case 3:
                if (dy <= 0) return;
                SupportActivity supportActivity = (SupportActivity) target;
                // Support items need refreshing to be false and firstLoad to be true before
                // loadData fetches the next page.
                if (supportActivity.refreshing.get()
                        || !supportActivity.firstLoad
                        || supportActivity.layoutManager.findLastVisibleItemPosition() < supportActivity.items.size() - 3
                        || supportActivity.refreshing.get()
                        || !supportActivity.firstLoad
                        || !supportActivity.isActive()) {
                    return;
                }
                supportActivity.loadData(false);
                break;
            case 4:
                if (dy <= 0) return;
                VisitorsActivity visitorsActivity = (VisitorsActivity) target;
                // Once hasMore is false, no further page is requested however far the user
                // scrolls.
                if (visitorsActivity.loading.get()
                        || !visitorsActivity.hasMore
                        || visitorsActivity.layoutManager.findLastVisibleItemPosition() < visitorsActivity.visitors.size() - 3
                        || visitorsActivity.loading.get()
                        || !visitorsActivity.hasMore
                        || !visitorsActivity.isActive()) {
                    return;
                }
                visitorsActivity.loadVisitors(false);
                break;
            case 5:
                if (dy <= 0) return;
                BlocksActivity blocksActivity = (BlocksActivity) target;
                // Blocks use the common gate but call fetchPage rather than a load-named method.
                if (blocksActivity.loading.get()
                        || !blocksActivity.hasMore
                        || blocksActivity.layoutManager.findLastVisibleItemPosition() < blocksActivity.items.size() - 3
                        || blocksActivity.loading.get()
                        || !blocksActivity.hasMore
                        || !blocksActivity.isActive()) {
                    return;
                }
                blocksActivity.fetchPage(false);
                break;
            case 6:
                if (dy <= 0) return;
                DonatorsActivity donatorsActivity = (DonatorsActivity) target;
                // Donators check their flags and canUpdateUi first, then the layout manager, which
                // this branch alone treats as possibly null.
                if (donatorsActivity.loading.get()
                        || !donatorsActivity.hasMore
                        || !donatorsActivity.canUpdateUi()) {
                    return;
                }
                LinearLayoutManager donatorLayoutManager = donatorsActivity.layoutManager;
                // A null layout manager gives no position to compare, so the scroll is ignored.
                if (donatorLayoutManager == null) return;
                // After reading the position, the flags are checked again, using the same
                // threshold of three rows before the end.
                if (donatorLayoutManager.findLastVisibleItemPosition() < donatorsActivity.items.size() - 3
                        || donatorsActivity.loading.get()
                        || !donatorsActivity.hasMore
                        || !donatorsActivity.canUpdateUi()) {
                    return;
                }
                donatorsActivity.loadDonators(false);
                break;
            case 7:
                if (dy <= 0) return;
                FavoritesActivity favoritesActivity = (FavoritesActivity) target;
                // Favorites use isUiActive as their liveness check.
                if (favoritesActivity.loading.get()
                        || !favoritesActivity.hasMore
                        || favoritesActivity.layoutManager.findLastVisibleItemPosition() < favoritesActivity.items.size() - 3
                        || favoritesActivity.loading.get()
                        || !favoritesActivity.hasMore
                        || !favoritesActivity.isUiActive()) {
                    return;
                }
                favoritesActivity.loadFavorites(false);
                break;
            case 8:
                if (dy <= 0) return;
                LikesActivity likesActivity = (LikesActivity) target;
                // Likes call fetchLikes under the common gate.
                if (likesActivity.loading.get()
                        || !likesActivity.hasMore
                        || likesActivity.layoutManager.findLastVisibleItemPosition() < likesActivity.items.size() - 3
                        || likesActivity.loading.get()
                        || !likesActivity.hasMore
                        || !likesActivity.isAlive()) {
                    return;
                }
                likesActivity.fetchLikes(false);
                break;
            case 9:
                if (dy <= 0) return;
                LovesActivity lovesActivity = (LovesActivity) target;
                if (lovesActivity.loading.get()
                        || !lovesActivity.hasMore
                        || lovesActivity.layoutManager.findLastVisibleItemPosition() < lovesActivity.items.size() - 3
                        || lovesActivity.loading.get()
                        || !lovesActivity.hasMore
                        || !lovesActivity.isAlive()) {
                    return;
                }
                lovesActivity.loadPage(false);
                break;
            case 10:
                if (dy <= 0) return;
                MatchesActivity matchesActivity = (MatchesActivity) target;
                // Matches follow the same three-rows-before-the-end rule with isActive.
                if (matchesActivity.loading.get()
                        || !matchesActivity.hasMore
                        || matchesActivity.layoutManager.findLastVisibleItemPosition() < matchesActivity.items.size() - 3
                        || matchesActivity.loading.get()
                        || !matchesActivity.hasMore
                        || !matchesActivity.isActive()) {
                    return;
                }
                matchesActivity.loadMatches(false);
                break;
            /* Library code (recyclerview, FastScroller scroll listener): out of the build, see README.
            case 11:
                int tx = recyclerView.computeHorizontalScrollOffset();
                int ty = recyclerView.computeVerticalScrollOffset();
                w0.r_2 indicator = (w0.r_2) target;
                int verticalRange = indicator.s.computeVerticalScrollRange();
                int verticalExtent = indicator.r;
                indicator.t = verticalRange - verticalExtent > 0 && verticalExtent >= indicator.a;
                int horizontalRange = indicator.s.computeHorizontalScrollRange();
                int horizontalExtent = indicator.q;
                indicator.u = horizontalRange - horizontalExtent > 0 && horizontalExtent >= indicator.a;
                boolean verticalActive = indicator.t;
                if (!verticalActive && !indicator.u) {
                    if (indicator.v != 0) {
                        indicator.f(0);
                    }
                } else {
                    if (verticalActive) {
                        int thumbY = (int) ((verticalExtent / 2.0f + ty) * verticalExtent / verticalRange);
                        indicator.l = thumbY;
                        indicator.k = Math.min(verticalExtent, verticalExtent * verticalExtent / verticalRange);
                    }
                    if (indicator.u) {
                        int thumbX = (int) ((horizontalExtent / 2.0f + tx) * horizontalExtent / horizontalRange);
                        indicator.o = thumbX;
                        indicator.n = Math.min(horizontalExtent, horizontalExtent * horizontalExtent / horizontalRange);
                    }
                    int state = indicator.v;
                    if (state == 0 || state == 1) {
                        indicator.f(1);
                    }
                }
                break;
            */
            case 12:
                if (dy <= 0) return;
                NopesActivity nopesActivity = (NopesActivity) target;
                // Nopes call loadPage under the common gate.
                if (nopesActivity.loading.get()
                        || !nopesActivity.hasMore
                        || nopesActivity.layoutManager.findLastVisibleItemPosition() < nopesActivity.items.size() - 3
                        || nopesActivity.loading.get()
                        || !nopesActivity.hasMore
                        || !nopesActivity.isActive()) {
                    return;
                }
                nopesActivity.loadPage(false);
                break;
            case 13:
                if (dy <= 0) return;
                CommentsActivity commentsActivity2 = (CommentsActivity) target;
                // Comments use hasMorePages and canUpdate for the same two checks.
                if (commentsActivity2.loading.get()
                        || !commentsActivity2.hasMorePages
                        || commentsActivity2.layoutManager.findLastVisibleItemPosition() < commentsActivity2.items.size() - 3
                        || commentsActivity2.loading.get()
                        || !commentsActivity2.hasMorePages
                        || !commentsActivity2.canUpdate()) {
                    return;
                }
                commentsActivity2.loadComments(false);
                break;
            case 14:
                if (dy <= 0) return;
                // Reads positions from the RecyclerView's own layout manager rather than a field
                // on the fragment, and skips the scroll when no manager is attached.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager == null) break;
                // Despite its name, firstVisible holds the number of attached child views, not a
                // position.
                int firstVisible = layoutManager.getChildCount();
                int totalItems = layoutManager.getItemCount();
                // Child count plus first visible position gives roughly the index just past the
                // last shown row. Example: 10 children from position 36 with 50 items gives 46,
                // which is below 47, so no load; from position 37 it gives 47 and the checks
                // continue.
                if (firstVisible + layoutManager.findFirstVisibleItemPosition() < totalItems - 3) break;
                PostsFragment postsFragment = (PostsFragment) target;
                // Requires needsRefresh true, paused and loading false, a non-empty list, a like
                // cache and a kept snapshot to load from. It also stops once the adapter holds 500
                // or more posts, which caps how long the feed grows.
                if (!postsFragment.needsRefresh
                        || postsFragment.paused
                        || postsFragment.loading
                        || totalItems <= 0
                        || postsFragment.likeCache == null
                        || postsFragment.paused
                        || !postsFragment.needsRefresh
                        || postsFragment.lastSnapshot == null
                        || postsFragment.adapter.asyncListDiffer.getCurrentList().size() >= 500) {
                    return;
                }
                // Set before subscribing so later scroll events fail the paused check while this
                // load is pending; this method clears it again only if subscribing throws.
                postsFragment.paused = true;
                ObjectPool likesFetcher = postsFragment.pool;
                // Take a list from the pool, or create one when the pool is empty
                CollectionPool pool = (CollectionPool) likesFetcher.listPool;
                ArrayList acquiredList;
                // Pops the top slot: size is decremented first and used as the index, then the
                // slot is nulled so the pool no longer references an object now in use. Example:
                // size 3 takes slots[2] and leaves size 2.
                if (pool.size > 0) {
                    int i = pool.size - 1;
                    pool.size = i;
                    Object[] slots = (Object[]) pool.items;
                    acquiredList = (ArrayList) slots[i];
                    slots[i] = null;
                } else {
                    // When the pool is empty, the factory's get supplies a fresh list instead.
                    acquiredList = (ArrayList) ((SupplierFactory) pool.factory).get();
                }
                ArrayList list = acquiredList;
                // Same for the set
                pool = (CollectionPool) likesFetcher.setPool;
                HashSet acquiredSet;
                if (pool.size > 0) {
                    int i = pool.size - 1;
                    pool.size = i;
                    Object[] slots = (Object[]) pool.items;
                    acquiredSet = (HashSet) slots[i];
                    slots[i] = null;
                } else {
                    acquiredSet = (HashSet) ((SupplierFactory) pool.factory).get();
                }
                HashSet set = acquiredSet;
                try {
                    CompositeDisposable disposables = postsFragment.disposables;
                    Single source = postsFragment.likeCache.loadPosts(postsFragment.lastSnapshot, null);
                    Scheduler scheduler = AndroidSchedulers.mainThread();
                    // Both consumers receive the fragment and the same pooled list and set; kind 0
                    // is subscribed as the success handler and kind 1 as the error handler.
                    PostsSnapshotConsumer onSuccess = new PostsSnapshotConsumer(postsFragment, list, set, 0);
                    PostsSnapshotConsumer onError = new PostsSnapshotConsumer(postsFragment, list, set, 1);
                    // Results are delivered on the Android main thread, so the consumers may touch
                    // views.
                    Single observer = source.observeOn(scheduler);
                    Objects.requireNonNull(observer, "observer is null");
                    try {
                        // Adding the subscription to the fragment's composite means disposing that
                        // composite cancels this pending load.
                        disposables.add(observer.subscribe(onSuccess, onError));
                    } catch (NullPointerException npe) {
                        // A NullPointerException passes through unchanged and is handled by the
                        // outer catch.
                        throw npe;
                    } catch (Throwable failure) {
                        Throwable cause = failure;
                        // throwIfFatal rethrows fatal errors such as VirtualMachineError as they
                        // are. Those are not Exceptions, so they escape the outer catch and the
                        // pooled list and set are not returned.
                        Exceptions.throwIfFatal(cause);
                        // Any other failure is wrapped in a NullPointerException with the original
                        // as its cause, which the outer catch then handles.
                        NullPointerException wrapped = new NullPointerException("subscribeActual failed");
                        wrapped.initCause(cause);
                        throw wrapped;
                    }
                } catch (Exception e) {
                    // On any exception during setup, the list and set go back to their pools and
                    // paused is cleared, so the next scroll can try again.
                    likesFetcher.releaseList(list);
                    likesFetcher.releaseSet(set);
                    postsFragment.paused = false;
                }
                break;
            default:
                // Any kind without its own case lands here. break has the same effect as return
                // because nothing follows the switch.
                if (dy <= 0) break;
                UserPostsActivity userPostsActivity = (UserPostsActivity) target;
                // User posts gate on loading, hasMore and isActive like most screens.
                if (userPostsActivity.loading.get()
                        || !userPostsActivity.hasMore
                        || userPostsActivity.layoutManager.findLastVisibleItemPosition() < userPostsActivity.items.size() - 3
                        || userPostsActivity.loading.get()
                        || !userPostsActivity.hasMore
                        || !userPostsActivity.isActive()) {
                    break;
                }
                userPostsActivity.loadPosts(false);
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        switch (kind) {
            case 14:
                if (newState == 0) {
                    ((PostsFragment) target).refreshVisibleLikes();
                }
                break;
            default:
                // no-op
                break;
        }
    }
}
