/*
 * Consumes the result of a comments load for CommentsActivity. Mode 0 adds the received list, and
 * any other mode ignores the value. Both then continue the same way: a refresh run ends with
 * finishRefresh, and a non-refresh run goes on to loadNextPage.
 */
package app.posts;

import com.chat.chinadating.Posts.CommentsActivity;

import java.util.List;

public final class CommentsLoadObserver implements io.reactivex.rxjava3.functions.Consumer {
   // selects which callback this instance performs
   public final int mode;
   public final CommentsActivity activity;
   public final boolean refresh;

   public CommentsLoadObserver(CommentsActivity activity, boolean refresh, int mode) {
      this.mode = mode;
      this.activity = activity;
      this.refresh = refresh;
   }

   @Override
   public final void accept(Object value) {
      boolean refresh = this.refresh;
      CommentsActivity activity = this.activity;
      switch(this.mode) {
      case 0: {
         List comments = (List)value;
         int ignored = CommentsActivity.TAG;
         // The refresh flag is passed through, so addComments sees whether this batch came from a
         // refresh.
         activity.addComments(comments, true, refresh);
         // Example: with refresh false, mode 0 adds the list and then asks for the following page.
         if (!refresh) {
            activity.loadNextPage();
         } else {
            activity.finishRefresh();
         }
         break;
      }
      default: {
         int ignored = CommentsActivity.TAG;
         if (!refresh) {
            activity.loadNextPage();
         } else {
            activity.finishRefresh();
         }
      }
      }

   }
}
