package app.listeners;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

// Click listeners merged by R8 (kind, holder, payload); 11 opens the settings row's screen (payload: its Activity class).
// The other kinds are the list rows' own clicks: 1-4 admin report rows (3: the reported user's admin menu), 5 bulk-delete confirm, 6 donator row,
// 8 chat image, 9 comment row, 10 post row (each area adds its case)
public final class DialogButtonClick implements View.OnClickListener {
    public final int kind;
    public final Object holder;
    public final Object payload;

    public DialogButtonClick(int kind, Object holder, Object payload) {
        this.kind = kind;
        this.holder = holder;
        this.payload = payload;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 11: {
                Context context = ((Fragment) this.holder).getContext();
                if (context != null) context.startActivity(new Intent(context, (Class<?>) this.payload));
                return;
            }
            case 8: {
                // Chat image: opens it full screen through the preloader's click listener
                app.chat.messages.ThumbnailPreloader preloader = (app.chat.messages.ThumbnailPreloader) this.holder;
                if (preloader.clickListener != null) preloader.clickListener.openFullImage((String) this.payload);
                return;
            }
            case 6: {
                // Donator row: opens the donor's profile
                donation.RankViewHolder row = (donation.RankViewHolder) this.holder;
                if (!row.selected) app.profile.tasks.ProfileRepository.getInstance(row.context).requestProfile((String) this.payload, null);
                return;
            }
            case 9: {
                // Comment row: opens the commenter's profile
                app.posts.CommentViewHolder row = (app.posts.CommentViewHolder) this.holder;
                String commentUser = ((com.chat.chinadating.Posts.CommentsClass) this.payload).getCommentUser();
                if (!row.loaded && commentUser != null) app.profile.tasks.ProfileRepository.getInstance(row.context).requestProfile(commentUser, null);
                return;
            }
            case 10: {
                // User's post row: opens the post's comments
                com.chat.chinadating.Posts.PostViewHolder row = (com.chat.chinadating.Posts.PostViewHolder) this.holder;
                String postUid = ((com.chat.chinadating.Posts.PostsClass) this.payload).getPostUid();
                if (!row.locked && postUid != null && !postUid.isEmpty()) {
                    row.context.startActivity(new Intent(row.context, com.chat.chinadating.Posts.CommentsActivity.class).putExtra("post_uid", postUid));
                }
                return;
            }
            case 1: {
                // Reported comment row: opens the reported user's profile
                ReportedCommentViewHolder row = (ReportedCommentViewHolder) this.holder;
                String user = ((com.chat.chinadating.Reports.ReportedCommentClass) this.payload).getReport_user();
                if (!row.deleting && !user.isEmpty()) app.profile.tasks.ProfileRepository.getInstance(row.context).requestProfile(user, null);
                return;
            }
            case 2: {
                // Reported post row: opens the reported user's profile
                PostViewHolder row = (PostViewHolder) this.holder;
                String user = ((com.chat.chinadating.Reports.ReportedPostClass) this.payload).getReport_user();
                if (!row.busy && user != null && !user.isEmpty()) app.profile.tasks.ProfileRepository.getInstance(row.context).requestProfile(user, null);
                return;
            }
            case 3: {
                // Reported user row's button: the admin menu of that user (PostMenuClickListener 0; the row itself opens the profile)
                UserViewHolder row = (UserViewHolder) this.holder;
                if (row.loading) return;
                android.widget.PopupMenu popup = new android.widget.PopupMenu(row.context, view);
                popup.getMenuInflater().inflate(com.chat.chinadating.R.menu.menu_admin_user, popup.getMenu());
                popup.setOnMenuItemClickListener(new PostMenuClickListener(row, this.payload, 0));
                popup.show();
                return;
            }
            case 4: {
                // Support request row: opens the sender's profile
                SupportViewHolder row = (SupportViewHolder) this.holder;
                String user = ((com.chat.chinadating.Reports.SupportClass) this.payload).getSupport_user();
                if (!row.recycled && user != null && !user.isEmpty()) app.profile.tasks.ProfileRepository.getInstance(row.context).requestProfile(user, null);
                return;
            }
            default:
                return;
        }
    }
}
