package app.posts;

import android.content.Intent;

import com.chat.chinadating.Posts.CachedCommentsCallable;
import com.chat.chinadating.Posts.CommentsActivity;
import com.chat.chinadating.Posts.CommentsRepository;
import com.chat.chinadating.Posts.PostsFetchTask;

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
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import paging.PageResult;
import app.screens.GenericCallbackAdapter;

/**
 * One class acts as an Rx consumer, a swipe-refresh listener and an activity-result callback. The
 * mode chooses what accept does with its value.
 */
public final class CommentsCallback implements io.reactivex.rxjava3.functions.Consumer, SwipeRefreshLayout.OnRefreshListener, ActivityResultCallback {
   // selects which callback this instance performs
   public final int mode;
   public final CommentsActivity activity;

   public CommentsCallback(CommentsActivity activity, int mode) {
      this.mode = mode;
      this.activity = activity;
   }

   @Override
   public void onRefresh() {
      int ignored = CommentsActivity.TAG;
      this.activity.loadComments(true);
   }

   @Override
   public void accept(Object value) {
      CommentsActivity activity = this.activity;
      switch(this.mode) {
      // Mode 0 ignores the value and only shows a fixed toast.
      case 0: {
         int ignored = CommentsActivity.TAG;
         activity.showToast(2131886411);
         break;
      }
      // Mode 3 takes a PageResult. If the activity can no longer update, the page is dropped and
      // only the loading flag is cleared, so a later load is not blocked.
      case 3: {
         PageResult page = (PageResult)value;
         int ignored = CommentsActivity.TAG;
         if (!activity.canUpdate()) {
            activity.loading.set(false);
         } else {
            // An empty page adds nothing, but hasMorePages is still copied and finishRefresh still
            // runs, so the refresh indicator always stops.
            if (!page.items.isEmpty()) {
               activity.addComments(page.items, false, false);
            }

            activity.hasMorePages = page.hasMore;
            activity.finishRefresh();
         }
         break;
      }
      // Mode 4 ends paging: hasMorePages becomes false and the refresh is finished.
      case 4:
         activity.hasMorePages = false;
         activity.finishRefresh();
         break;
      // Any other mode, including 5 used below, expects a List and adds it with both flags true.
      default: {
         List comments = (List)value;
         int ignored = CommentsActivity.TAG;
         activity.addComments(comments, true, true);
      }
      }

   }

   @Override
   public void onActivityResult(Object value) {
      ActivityResult result = (ActivityResult)value;
      int ignored = CommentsActivity.TAG;
      CommentsActivity activity = this.activity;
      // -1 is Activity.RESULT_OK. Any other result, no data, or a missing or false "comment_added"
      // extra changes nothing.
      if (result.getResultCode() == -1) {
         Intent data = result.getData();
         if (data != null && data.getBooleanExtra("comment_added", false) && activity.canUpdate()) {
            CommentsRepository repository = activity.repository;
            // Reload off the main thread on the io scheduler and map through PostsFetchTask. The
            // result is delivered on the main thread to a mode-5 callback, which adds the list.
            CachedCommentsCallable callable = new CachedCommentsCallable(repository, true, 0);
            Observable source = Observable.fromCallable(callable).subscribeOn(Schedulers.io());
            PostsFetchTask mapper = new PostsFetchTask(repository, 1);
            Scheduler mainScheduler = AndroidSchedulers.mainThread();
            CommentsCallback onSuccess = new CommentsCallback(activity, 5);
            GenericCallbackAdapter onError = new GenericCallbackAdapter(10);
            // Subscribing starts the fetch at once. The Disposable is added to
            // activity.disposables below so it is tracked with the activity's other work.
            Disposable observer = source.flatMap(mapper).observeOn(mainScheduler).subscribe(onSuccess, onError);
            /* Library code (rxjava, inlined body of subscribe: null check and subscribeActual try/catch): out of the build, see README.
            Objects.requireNonNull(observer, "observer is null");

            // inlined subscribe chain; unexpected failures are rethrown as NullPointerException
            try {
               v5.i_2 observeOnObserver = new v5.i_2(observer, mainScheduler);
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
               throw ExceptionHelper.wrapFailure(e, "subscribeActual failed", e);
            }
            */

            activity.disposables.add(observer);
         }
      }

   }
}
