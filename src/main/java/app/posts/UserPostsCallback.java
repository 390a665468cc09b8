package app.posts;

import com.chat.chinadating.Posts.CachedCommentsCallable;
import com.chat.chinadating.Posts.CommentsPostsAdapter;
import com.chat.chinadating.Posts.RefreshPostsFunction;
import com.chat.chinadating.Posts.UserPostsRepository;
import com.chat.chinadating.Posts.UserPostsActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/* Library code (imports used only by the library code below): out of the build, see README.
import errors.ExceptionHelper;
*/
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import paging.PageResult;
import app.screens.GenericCallbackAdapter;

/**
 * One class acts as an Rx consumer, an Action and a swipe-refresh listener. The mode chooses the
 * behaviour of both accept and run.
 */
public final class UserPostsCallback implements io.reactivex.rxjava3.functions.Consumer, io.reactivex.rxjava3.functions.Action, SwipeRefreshLayout.OnRefreshListener {
   // selects which callback this instance performs
   public final int mode;
   public final UserPostsActivity activity;

   public UserPostsCallback(UserPostsActivity activity, int mode) {
      this.mode = mode;
      this.activity = activity;
   }

   @Override
   public void onRefresh() {
      int ignored = UserPostsActivity.highlightColor;
      this.activity.loadPosts(true);
   }

   @Override
   public void accept(Object value) {
      switch(this.mode) {
      // Mode 0 hides the loading state before it shows the toast.
      case 0: {
         int ignored = UserPostsActivity.highlightColor;
         UserPostsActivity activity = this.activity;
         activity.hideLoadingState();
         activity.showToast(activity.getString(2131886310));
         break;
      }
      // Mode 2 is the success target of the follow-up load started from mode 5.
      case 2: {
         List posts = (List)value;
         int ignored = UserPostsActivity.highlightColor;
         this.activity.addPosts(posts, true, true);
         break;
      }
      case 3: {
         int ignored = UserPostsActivity.highlightColor;
         this.activity.showToast("Error deleting post");
         break;
      }
      // Mode 5 takes a PageResult. If the activity is inactive, only the loading flag is cleared
      // so a later request is not blocked.
      case 5: {
         UserPostsActivity owner = this.activity;
         PageResult page = (PageResult)value;
         int ignored = UserPostsActivity.highlightColor;
         if (!owner.isActive()) {
            owner.loading.set(false);
         } else {
            if (!page.items.isEmpty()) {
               owner.addPosts(page.items, false, false);
            }

            // hasMore records this page's result. hasMorePages is a separate flag that gates the
            // single follow-up load below.
            owner.hasMore = page.hasMore;
            // The follow-up needs a non-null lastCursor. hasMorePages is cleared first, so it
            // starts at most once per set flag.
            if (owner.hasMorePages && owner.repository.lastCursor.get() != null) {
               owner.hasMorePages = false;
               // compareAndSet makes repository.loading a single-flight guard: if a load is
               // already running, none is started.
               if (owner.repository.lastCursor.get() != null && owner.repository.loading.compareAndSet(false, true)) {
                  UserPostsRepository repository = owner.repository;
                  CachedCommentsCallable callable = new CachedCommentsCallable(repository, false, 1);
                  Observable source = Observable.fromCallable(callable).subscribeOn(Schedulers.io());
                  RefreshPostsFunction mapper = new RefreshPostsFunction(repository, false);
                  Scheduler mainScheduler = AndroidSchedulers.mainThread();
                  // The mode-1 callback runs through doFinally after success, error or dispose, so
                  // repository.loading never stays set.
                  UserPostsCallback resetLoading = new UserPostsCallback(owner, 1);
                  UserPostsCallback onSuccess = new UserPostsCallback(owner, 2);
                  GenericCallbackAdapter onError = new GenericCallbackAdapter(20);
                  Disposable observer = source.flatMap(mapper).observeOn(mainScheduler).doFinally(resetLoading).subscribe(onSuccess, onError);
                  /* Library code (rxjava, inlined body of subscribe: null check and subscribeActual try/catch): out of the build, see README.
                  Objects.requireNonNull(observer, "observer is null");

                  // inlined subscribe chain; unexpected failures are rethrown as NullPointerException
                  try {
                     v5.e_2 actionObserver = new v5.e_2(observer, resetLoading);
                     Objects.requireNonNull(actionObserver, "observer is null");

                     try {
                        v5.i_2 observeOnObserver = new v5.i_2(actionObserver, mainScheduler);
                        Objects.requireNonNull(observeOnObserver, "observer is null");

                        try {
                           source.b(new v5.g_2(observeOnObserver, mapper, 0));
                        } catch (NullPointerException e) {
                           throw e;
                        } catch (Throwable e) {
                           com.bumptech.glide.c_2.z(e);
                           NullPointerException npe = new NullPointerException("subscribeActual failed");
                           npe.initCause(e);
                           throw npe;
                        }
                     } catch (NullPointerException e) {
                        throw e;
                     } catch (Throwable e) {
                        com.bumptech.glide.c_2.z(e);
                        NullPointerException npe = new NullPointerException("subscribeActual failed");
                        npe.initCause(e);
                        throw npe;
                     }
                  } catch (NullPointerException e) {
                     throw e;
                  } catch (Throwable e) {
                     throw ExceptionHelper.wrapFailure(e, "subscribeActual failed", e);
                  }
                  */

                  owner.disposables.add(observer);
               }
            }

            // The refresh finishes whether or not a follow-up load started.
            owner.finishRefresh();
         }
         break;
      }
      // Any other accept mode stops paging and finishes the refresh.
      default: {
         UserPostsActivity owner = this.activity;
         owner.hasMore = false;
         owner.finishRefresh();
      }
      }

   }

   @Override
   public void run() {
      UserPostsActivity owner = this.activity;
      switch(this.mode) {
      // Mode 1 is the doFinally action that releases the loading guard.
      case 1:
         owner.repository.loading.set(false);
         break;
      // Every other run mode clears all posts and reports how many were removed.
      default:
         ArrayList posts = owner.items;
         // The size is taken before clear(), because it sizes both the removal notice and the
         // toast. For example, 12 posts gives notifyItemRangeRemoved(0, 12).
         int removed = posts.size();
         posts.clear();
         owner.itemIds.clear();
         CommentsPostsAdapter adapter = owner.postsAdapter;
         // Without an adapter the lists are still cleared; only the stable-id reset and the
         // notification are skipped.
         if (adapter != null) {
            adapter.stableIds.clear();
            // Stable-id numbering restarts at 0 for the posts that are added next.
            owner.postsAdapter.nextStableId = 0L;
            owner.postsAdapter.notifyItemRangeRemoved(0, removed);
         }

         owner.updateEmptyState();
         owner.hideLoadingState();
         owner.showToast(owner.getString(2131886336, new Object[]{Integer.valueOf(removed)}));
      }

   }
}
