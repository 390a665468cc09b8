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
import app.pools.CollectionPools;
import app.posts.PostsFragment;
import app.posts.PostsSnapshotConsumer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Objects;

public final class PaginationScrollListener extends w0.Q_2 {
    public final int kind;
    public final Object target;

    public PaginationScrollListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void b(RecyclerView recyclerView, int dx, int dy) {
        switch (kind) {
            case 0:
                if (dy <= 0) return;
                ReportedCommentsActivity commentsActivity = (ReportedCommentsActivity) target;
                if (commentsActivity.loading.get()
                        || !commentsActivity.refreshRequested
                        || commentsActivity.layoutManager.M0() < commentsActivity.reports.size() - 3
                        || commentsActivity.loading.get()
                        || !commentsActivity.refreshRequested
                        || !commentsActivity.isActive()) {
                    return;
                }
                commentsActivity.loadReports(false);
                break;
            case 1:
                if (dy <= 0) return;
                ReportedPostsActivity postsActivity = (ReportedPostsActivity) target;
                if (postsActivity.refreshing.get()
                        || !postsActivity.hasMore
                        || !postsActivity.isAlive()
                        || postsActivity.layoutManager.M0() < postsActivity.posts.size() - 3
                        || postsActivity.refreshing.get()
                        || !postsActivity.hasMore
                        || !postsActivity.isAlive()) {
                    return;
                }
                postsActivity.loadPosts(false);
                break;
            case 2:
                if (dy <= 0) return;
                ReportedUsersActivity usersActivity = (ReportedUsersActivity) target;
                if (usersActivity.loading.get()
                        || !usersActivity.pendingScrollToTop
                        || usersActivity.layoutManager.M0() < usersActivity.items.size() - 3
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
                if (supportActivity.refreshing.get()
                        || !supportActivity.firstLoad
                        || supportActivity.layoutManager.M0() < supportActivity.items.size() - 3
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
                if (visitorsActivity.loading.get()
                        || !visitorsActivity.hasMore
                        || visitorsActivity.layoutManager.M0() < visitorsActivity.visitors.size() - 3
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
                if (blocksActivity.loading.get()
                        || !blocksActivity.hasMore
                        || blocksActivity.layoutManager.M0() < blocksActivity.items.size() - 3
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
                if (donatorsActivity.loading.get()
                        || !donatorsActivity.hasMore
                        || !donatorsActivity.canUpdateUi()) {
                    return;
                }
                LinearLayoutManager donatorLayoutManager = donatorsActivity.layoutManager;
                if (donatorLayoutManager == null) return;
                if (donatorLayoutManager.M0() < donatorsActivity.items.size() - 3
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
                if (favoritesActivity.loading.get()
                        || !favoritesActivity.hasMore
                        || favoritesActivity.layoutManager.M0() < favoritesActivity.items.size() - 3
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
                if (likesActivity.loading.get()
                        || !likesActivity.hasMore
                        || likesActivity.layoutManager.M0() < likesActivity.items.size() - 3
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
                        || lovesActivity.layoutManager.M0() < lovesActivity.items.size() - 3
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
                if (matchesActivity.loading.get()
                        || !matchesActivity.hasMore
                        || matchesActivity.layoutManager.M0() < matchesActivity.items.size() - 3
                        || matchesActivity.loading.get()
                        || !matchesActivity.hasMore
                        || !matchesActivity.isActive()) {
                    return;
                }
                matchesActivity.loadMatches(false);
                break;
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
            case 12:
                if (dy <= 0) return;
                NopesActivity nopesActivity = (NopesActivity) target;
                if (nopesActivity.loading.get()
                        || !nopesActivity.hasMore
                        || nopesActivity.layoutManager.M0() < nopesActivity.items.size() - 3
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
                if (commentsActivity2.loading.get()
                        || !commentsActivity2.hasMore
                        || commentsActivity2.layoutManager.M0() < commentsActivity2.comments.size() - 3
                        || commentsActivity2.loading.get()
                        || !commentsActivity2.hasMore
                        || !commentsActivity2.isActive()) {
                    return;
                }
                commentsActivity2.loadComments(false);
                break;
            case 14:
                if (dy <= 0) return;
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager == null) break;
                int firstVisible = layoutManager.v();
                int totalItems = layoutManager.z();
                if (firstVisible + layoutManager.L0() < totalItems - 3) break;
                PostsFragment postsFragment = (PostsFragment) target;
                if (!postsFragment.needsRefresh
                        || postsFragment.paused
                        || postsFragment.loading
                        || totalItems <= 0
                        || postsFragment.likeCache == null
                        || postsFragment.paused
                        || !postsFragment.needsRefresh
                        || postsFragment.lastSnapshot == null
                        || postsFragment.adapter.d.f.size() >= 500) {
                    return;
                }
                postsFragment.paused = true;
                CollectionPools likesFetcher = postsFragment.pools;
                // Take a list from the pool, or create one when the pool is empty
                LruCache2 pool = (LruCache2) likesFetcher.listPool;
                ArrayList acquiredList;
                if (pool.poolSize > 0) {
                    int i = pool.poolSize - 1;
                    pool.poolSize = i;
                    Object[] slots = (Object[]) pool.pool;
                    acquiredList = (ArrayList) slots[i];
                    slots[i] = null;
                } else {
                    acquiredList = (ArrayList) ((P.f_2) pool.factory).get();
                }
                ArrayList list = acquiredList;
                // Same for the set
                pool = (LruCache2) likesFetcher.setPool;
                HashSet acquiredSet;
                if (pool.poolSize > 0) {
                    int i = pool.poolSize - 1;
                    pool.poolSize = i;
                    Object[] slots = (Object[]) pool.pool;
                    acquiredSet = (HashSet) slots[i];
                    slots[i] = null;
                } else {
                    acquiredSet = (HashSet) ((P.f_2) pool.factory).get();
                }
                HashSet set = acquiredSet;
                try {
                    n5.a_2 disposables = postsFragment.disposables;
                    m5.h source = postsFragment.likeCache.b(postsFragment.lastSnapshot, null);
                    m5.g_2 scheduler = l5.c_2.a();
                    PostsSnapshotConsumer onSuccess = new PostsSnapshotConsumer(postsFragment, list, set, 0);
                    PostsSnapshotConsumer onError = new PostsSnapshotConsumer(postsFragment, list, set, 1);
                    s5.b_2 observer = new s5.b_2(1, onSuccess, onError);
                    Objects.requireNonNull(observer, "observer is null");
                    try {
                        source.b(new v5.i_2(observer, scheduler));
                    } catch (NullPointerException npe) {
                        throw npe;
                    } catch (Throwable failure) {
                        Throwable cause = failure;
                        com.bumptech.glide.c_2.z(cause);
                        NullPointerException wrapped = new NullPointerException("subscribeActual failed");
                        wrapped.initCause(cause);
                        throw wrapped;
                    }
                    disposables.a(observer);
                } catch (Exception e) {
                    likesFetcher.releaseList(list);
                    likesFetcher.releaseSet(set);
                    postsFragment.paused = false;
                }
                break;
            default:
                if (dy <= 0) break;
                UserPostsActivity userPostsActivity = (UserPostsActivity) target;
                if (userPostsActivity.loading.get()
                        || !userPostsActivity.hasMore
                        || userPostsActivity.layoutManager.M0() < userPostsActivity.posts.size() - 3
                        || userPostsActivity.loading.get()
                        || !userPostsActivity.hasMore
                        || !userPostsActivity.canUpdateUi()) {
                    break;
                }
                userPostsActivity.loadPosts(false);
        }
    }

    @Override
    public void a(RecyclerView recyclerView, int newState) {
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
