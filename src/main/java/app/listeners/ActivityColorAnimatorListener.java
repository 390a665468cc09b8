/*
 * Applies each frame of a colour animation as the background of one screen's list, choosing the
 * screen by kind and casting target to that screen's class. Kinds 0 to 5, 7 to 11, 13 and 15 to 17
 * are handled. Kinds 6, 12, 14 and any other number do nothing. A null binding or a null list view
 * is skipped, so frames that arrive before the layout is bound or after it is released change
 * nothing.
 */
package app.listeners;

import android.animation.ValueAnimator;
import android.view.View;

// Highlight fades merged by R8 (screen, kind): each kind paints its screen's list with the animated colour
public final class ActivityColorAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    /**
     * target must be an instance of the class that matches kind. The constructor does not check
     * this, so a mismatch only throws ClassCastException on the first frame.
     */
    public final Object target;
    public final int kind;

    public ActivityColorAnimatorListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    static void paint(Object view, int color) {
        if (view != null) ((View) view).setBackgroundColor(color);
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // The unboxing cast needs an Integer value, as ValueAnimator.ofArgb or ofInt produce. A
        // float animator would throw here.
        int color = (int) animation.getAnimatedValue();
        switch (this.kind) {
            case 0: {
                // Kind 0 is the only case that paints the binding's list field; all the others
                // paint recyclerView.
                com.chat.chinadating.Reports.AdminChatViewActivity screen = (com.chat.chinadating.Reports.AdminChatViewActivity) this.target;
                if (screen.binding != null) paint(screen.binding.list, color);
                return;
            }
            case 1: {
                com.chat.chinadating.Reports.ReportedCommentsActivity screen = (com.chat.chinadating.Reports.ReportedCommentsActivity) this.target;
                if (screen.binding != null) paint(screen.binding.recyclerView, color);
                return;
            }
            case 2: {
                com.chat.chinadating.Reports.ReportedPostsActivity screen = (com.chat.chinadating.Reports.ReportedPostsActivity) this.target;
                if (screen.binding != null) paint(screen.binding.recyclerView, color);
                return;
            }
            case 3: {
                com.chat.chinadating.Reports.ReportedUsersActivity screen = (com.chat.chinadating.Reports.ReportedUsersActivity) this.target;
                if (screen.binding != null) paint(screen.binding.recyclerView, color);
                return;
            }
            case 4: {
                com.chat.chinadating.Reports.SupportActivity screen = (com.chat.chinadating.Reports.SupportActivity) this.target;
                if (screen.binding != null) paint(screen.binding.recyclerView, color);
                return;
            }
            case 5: {
                com.chat.chinadating.Visitors.VisitorsActivity screen = (com.chat.chinadating.Visitors.VisitorsActivity) this.target;
                if (screen.binding != null) paint(screen.binding.recyclerView, color);
                return;
            }
            // There is no case 6, so kind 6 falls through to default.
            case 7: {
                com.chat.chinadating.Blocks.BlocksActivity screen = (com.chat.chinadating.Blocks.BlocksActivity) this.target;
                if (screen.binding != null) paint(screen.binding.recyclerView, color);
                return;
            }
            case 8: {
                // Kind 8 targets a fragment, not an activity, and paints its chatsList view.
                app.chat.ChatListFragment screen = (app.chat.ChatListFragment) this.target;
                if (screen.binding != null) paint(screen.binding.chatsList, color);
                return;
            }
            case 9: {
                com.chat.chinadating.Donators.DonatorsActivity screen = (com.chat.chinadating.Donators.DonatorsActivity) this.target;
                if (screen.binding != null) paint(screen.binding.recyclerView, color);
                return;
            }
            case 10: {
                com.chat.chinadating.Favorite.FavoritesActivity screen = (com.chat.chinadating.Favorite.FavoritesActivity) this.target;
                if (screen.binding != null) paint(screen.binding.recyclerView, color);
                return;
            }
            case 11: {
                com.chat.chinadating.Likes.LikesActivity screen = (com.chat.chinadating.Likes.LikesActivity) this.target;
                if (screen.binding != null) paint(screen.binding.recyclerView, color);
                return;
            }
            case 13: {
                com.chat.chinadating.Matches.MatchesActivity screen = (com.chat.chinadating.Matches.MatchesActivity) this.target;
                if (screen.binding != null) paint(screen.binding.recyclerView, color);
                return;
            }
            case 15: {
                com.chat.chinadating.Nopes.NopesActivity screen = (com.chat.chinadating.Nopes.NopesActivity) this.target;
                if (screen.binding != null) paint(screen.binding.recyclerView, color);
                return;
            }
            case 16: {
                com.chat.chinadating.Posts.CommentsActivity screen = (com.chat.chinadating.Posts.CommentsActivity) this.target;
                if (screen.binding != null) paint(screen.binding.recyclerView, color);
                return;
            }
            case 17: {
                com.chat.chinadating.Posts.UserPostsActivity screen = (com.chat.chinadating.Posts.UserPostsActivity) this.target;
                if (screen.binding != null) paint(screen.binding.recyclerView, color);
                return;
            }
            // Kinds 12 and 14 and any unknown kind end here without painting.
            default:
                return;
        }
    }
}
