package app.posts;

import android.content.Intent;

import com.chat.chinadating.Posts.CachedCommentsCallable;
import com.chat.chinadating.Posts.CommentsActivity;
import com.chat.chinadating.Posts.CommentsRepository;
import com.chat.chinadating.Posts.PostsFetchTask;

import java.util.List;
import java.util.Objects;

import errors.ExceptionHelper;
import paging.PageResult;
import app.screens.GenericCallbackAdapter;

public final class CommentsCallback implements p5.b_2, A0.j_2, d.b_2 {
   // selects which callback this instance performs
   public final int mode;
   public final CommentsActivity activity;

   public CommentsCallback(CommentsActivity activity, int mode) {
      this.mode = mode;
      this.activity = activity;
   }

   @Override
   public void a() {
      int ignored = CommentsActivity.TAG;
      this.activity.loadComments(true);
   }

   @Override
   public void accept(Object value) {
      CommentsActivity activity = this.activity;
      switch(this.mode) {
      case 0: {
         int ignored = CommentsActivity.TAG;
         activity.showMessage(2131886411);
         break;
      }
      case 3: {
         PageResult page = (PageResult)value;
         int ignored = CommentsActivity.TAG;
         if (!activity.canUpdateUi()) {
            activity.loading.set(false);
         } else {
            if (!page.items.isEmpty()) {
               activity.addComments(page.items, false, false);
            }

            activity.hasMorePages = page.hasMore;
            activity.finishRefresh();
         }
         break;
      }
      case 4:
         activity.hasMorePages = false;
         activity.finishRefresh();
         break;
      default: {
         List comments = (List)value;
         int ignored = CommentsActivity.TAG;
         activity.addComments(comments, true, true);
      }
      }

   }

   @Override
   public void i(Object value) {
      d.a_2 result = (d.a_2)value;
      int ignored = CommentsActivity.TAG;
      CommentsActivity activity = this.activity;
      if (result.a == -1) {
         Intent data = result.b;
         if (data != null && data.getBooleanExtra("comment_added", false) && activity.canUpdateUi()) {
            CommentsRepository repository = activity.repository;
            CachedCommentsCallable callable = new CachedCommentsCallable(repository, true, 0);
            m5.h source = new v5.b_2(callable, 1).d(A5.e_2.a);
            PostsFetchTask mapper = new PostsFetchTask(repository, 1);
            m5.g_2 mainScheduler = l5.c_2.a();
            CommentsCallback onSuccess = new CommentsCallback(activity, 5);
            GenericCallbackAdapter onError = new GenericCallbackAdapter(10);
            s5.b_2 observer = new s5.b_2(1, onSuccess, onError);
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

            activity.disposables.a(observer);
         }
      }

   }
}
