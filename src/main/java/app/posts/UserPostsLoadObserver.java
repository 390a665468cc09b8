/*
 * Consumes the result of a user-posts load for UserPostsActivity. Mode 0 adds the received list,
 * and any other mode ignores the value. Both then continue the same way: a refresh run ends with
 * finishRefresh, and a non-refresh run goes on to loadNextPage.
 */
package app.posts;

import com.chat.chinadating.Posts.UserPostsActivity;

import java.util.List;

public final class UserPostsLoadObserver implements io.reactivex.rxjava3.functions.Consumer {
   // selects which callback this instance performs
   public final int mode;
   public final UserPostsActivity activity;
   public final boolean refresh;

   public UserPostsLoadObserver(UserPostsActivity activity, boolean refresh, int mode) {
      this.mode = mode;
      this.activity = activity;
      this.refresh = refresh;
   }

   @Override
   public final void accept(Object value) {
      boolean refresh = this.refresh;
      UserPostsActivity activity = this.activity;
      switch(this.mode) {
      case 0: {
         List posts = (List)value;
         int ignored = UserPostsActivity.highlightColor;
         // The refresh flag is passed through, so addPosts can tell a refreshed batch from an
         // appended one.
         activity.addPosts(posts, true, refresh);
         // Example: with refresh true, mode 0 adds the list and then finishes the refresh without
         // loading another page.
         if (!refresh) {
            activity.loadNextPage();
         } else {
            activity.finishRefresh();
         }
         break;
      }
      default: {
         int ignored = UserPostsActivity.highlightColor;
         if (!refresh) {
            activity.loadNextPage();
         } else {
            activity.finishRefresh();
         }
      }
      }

   }
}
