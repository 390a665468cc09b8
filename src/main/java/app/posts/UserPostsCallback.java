package app.posts;

import com.chat.chinadating.Posts.CachedCommentsCallable;
import com.chat.chinadating.Posts.CommentsPostsAdapter;
import com.chat.chinadating.Posts.PostsPageMapper;
import com.chat.chinadating.Posts.PostsRepository;
import com.chat.chinadating.Posts.UserPostsActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import errors.ExceptionHelper;
import paging.PageResult;
import app.screens.GenericCallbackAdapter;

public final class UserPostsCallback implements p5.b_2, p5.a_2, A0.j_2 {
   // selects which callback this instance performs
   public final int mode;
   public final UserPostsActivity activity;

   public UserPostsCallback(UserPostsActivity activity, int mode) {
      this.mode = mode;
      this.activity = activity;
   }

   @Override
   public void a() {
      int ignored = UserPostsActivity.highlightColor;
      this.activity.loadPosts(true);
   }

   @Override
   public void accept(Object value) {
      switch(this.mode) {
      case 0: {
         int ignored = UserPostsActivity.highlightColor;
         UserPostsActivity activity = this.activity;
         activity.hideLoadingState();
         activity.showToast(activity.getString(2131886310));
         break;
      }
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
      case 5: {
         UserPostsActivity owner = this.activity;
         PageResult page = (PageResult)value;
         int ignored = UserPostsActivity.highlightColor;
         if (!owner.canUpdateUi()) {
            owner.loading.set(false);
         } else {
            if (!page.items.isEmpty()) {
               owner.addPosts(page.items, false, false);
            }

            owner.endReached = page.hasMore;
            if (owner.hasMorePages && owner.viewModel.lastCursor.get() != null) {
               owner.hasMorePages = false;
               if (owner.viewModel.lastCursor.get() != null && owner.viewModel.loading.compareAndSet(false, true)) {
                  PostsRepository repository = owner.viewModel;
                  CachedCommentsCallable callable = new CachedCommentsCallable(repository, false, 1);
                  m5.h source = new v5.b_2(callable, 1).d(A5.e_2.a);
                  PostsPageMapper mapper = new PostsPageMapper(repository, false);
                  m5.g_2 mainScheduler = l5.c_2.a();
                  UserPostsCallback resetLoading = new UserPostsCallback(owner, 1);
                  UserPostsCallback onSuccess = new UserPostsCallback(owner, 2);
                  GenericCallbackAdapter onError = new GenericCallbackAdapter(20);
                  s5.b_2 observer = new s5.b_2(1, onSuccess, onError);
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

                  owner.disposables.a(observer);
               }
            }

            owner.finishRefresh();
         }
         break;
      }
      default: {
         UserPostsActivity owner = this.activity;
         owner.endReached = false;
         owner.finishRefresh();
      }
      }

   }

   @Override
   public void run() {
      UserPostsActivity owner = this.activity;
      switch(this.mode) {
      case 1:
         owner.viewModel.loading.set(false);
         break;
      default:
         ArrayList posts = owner.posts;
         int removed = posts.size();
         posts.clear();
         owner.seenPostIds.clear();
         CommentsPostsAdapter adapter = owner.adapter;
         if (adapter != null) {
            adapter.stableIds.clear();
            owner.adapter.nextStableId = 0L;
            owner.adapter.d(0, removed);
         }

         owner.updateEmptyState();
         owner.hideLoadingState();
         owner.showToast(owner.getString(2131886336, new Object[]{Integer.valueOf(removed)}));
      }

   }
}
