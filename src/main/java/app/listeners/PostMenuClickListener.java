/*
 * Handles clicks on the popup menus of several list rows, with kind choosing how target and
 * payload are read: kind 0 is an admin menu on a reported-user row, kinds 2 to 6 are single-item
 * delete menus, and any other kind is a post menu. The constructor fixes the three fields, and
 * each click casts them to the holder and payload types that its kind expects, so a mismatched
 * pair fails with a ClassCastException only when an item is clicked. The delete menus share one
 * pattern: set a holder flag, hide the row, call the holder's delete hook, and undo both if that
 * call throws. Admin actions read the holder's lastUserId and hand it to holder methods, which do
 * the actual work.
 */
package app.listeners;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import app.blocks.BlockViewHolder;
import app.favorites.FavoriteViewHolder;
import androidx.recyclerview.widget.RecyclerView;
import app.likes.LikesViewHolder;
import app.loves.LovesViewHolder;
/* Not reached (imports of the cases nothing of the app creates): out of the build, see README.
import app.nopes.NopeViewHolder;
*/
import app.posts.PostRepository;
import app.posts.PostViewHolder;
import app.posts.PostsFragment;
import app.posts.PostsStyle;
/* Not reached (imports of the cases nothing of the app creates): out of the build, see README.
import app.reported.ReportedItemController;
*/
import app.screens.CircleViewHolder;

import com.chat.chinadating.Posts.PostsClass;
import com.chat.chinadating.R;
import com.chat.chinadating.Reports.AdminChatViewActivity;
import com.chat.chinadating.Settings.ReportActivity;

/**
 * Per the PopupMenu contract, returning true tells the menu the click was consumed, and returning
 * false leaves it unhandled.
 */
public final class PostMenuClickListener implements android.widget.PopupMenu.OnMenuItemClickListener {

    /**
     * Selects the switch branch in onMenuItemClick; kinds 0 and 2 to 6 have their own branches,
     * and every other value takes the post branch.
     */
    public final int kind;
    public final RecyclerView.ViewHolder target;
    /**
     * Holds a String id for kinds 0 and 2 to 6, and a PostsClass for the post branch; it is cast
     * without a check on each click.
     */
    public final Object payload;

    public PostMenuClickListener(RecyclerView.ViewHolder target, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Because only 0 and 2 to 6 are listed, a kind such as 1 or 7 falls into default and needs
        // a PostViewHolder target.
        switch (kind) {
            case 0: {
                String reportId = (String) payload;
                UserViewHolder vh = (UserViewHolder) target;
                // While the holder reports loading, every item is declined, so no admin action
                // starts on a row that is still being filled.
                if (vh.loading) return false;
                int itemId = item.getItemId();
                String userId;
                android.content.Context ctx = vh.context;
                if (itemId == R.id.action_admin_ban) {
                    String uid = vh.lastUserId;
                    Context context = ctx;
                    // The ban screen opens only when the holder's context is an Activity, so
                    // request code 100 returns to that Activity's onActivityResult; otherwise
                    // nothing opens, though the click is still consumed at the end of the branch.
                    if (context instanceof android.app.Activity) {
                        android.content.Intent intent = new android.content.Intent(context, com.chat.chinadating.Reports.ReportedUserDelete.class);
                        intent.putExtra("target_user_id", uid);
                        ((android.app.Activity) context).startActivityForResult(intent, 100);
                    }
                } else if (itemId == R.id.action_admin_info) {
                    userId = vh.lastUserId;
                    if (!TextUtils.isEmpty(userId)) {
                        // The info, permission and block branches use the same fetchUser call and
                        // differ only in the code passed to UserActionCallback: 0 here, 2 for
                        // permission and 1 for block.
                        vh.fetchUser(userId, new UserActionCallback(vh, userId, 0));
                    }
                } else if (itemId == R.id.action_admin_permission) {
                    userId = vh.lastUserId;
                    if (!TextUtils.isEmpty(userId))
                        vh.fetchUser(userId, new UserActionCallback(vh, userId, 2));
                } else {
                    if (itemId == R.id.action_admin_delete) {
                        userId = vh.lastUserId;
                        if (!TextUtils.isEmpty(userId)) {
                            Toast.makeText(ctx, "Deleting posts...", Toast.LENGTH_SHORT).show();
                            // The toast appears before loadUserPosts is called, so it shows even
                            // if that call later fails; the deletion work itself lives in the
                            // holder.
                            vh.loadUserPosts(userId);
                        }
                        return true;
                    }
                    if (itemId == R.id.action_mark_checked) {
                        // The selected flag keeps a second tap from sending another deleteReport
                        // while the first is in progress; the row is hidden at once, before the
                        // deletion result is known.
                        if (!vh.selected) {
                            vh.selected = true;
                            vh.view.setVisibility(View.GONE);
                            try {
                                vh.itemListener.deleteReport(reportId);
                            } catch (Throwable e) {
                                vh.selected = false;
                                vh.view.setVisibility(View.VISIBLE);
                                Toast.makeText(ctx, "Error deleting report", Toast.LENGTH_SHORT).show();
                            }
                        }
                        return true;
                    }
                    if (itemId == R.id.action_admin_block) {
                        userId = vh.lastUserId;
                        if (!TextUtils.isEmpty(userId)) {
                            vh.fetchUser(userId, new UserActionCallback(vh, userId, 1));
                        }
                    } else if (itemId == R.id.action_admin_token) {
                        userId = vh.lastUserId;
                        // updateUserField receives the stored field key and a dialog title;
                        // lastUserId is passed as it is, empty or not, unlike the fetchUser
                        // branches above, which skip an empty id.
                        vh.updateUserField(userId, "user_token", "Edit User Token");
                    } else if (itemId == R.id.action_admin_password) {
                        userId = vh.lastUserId;
                        vh.updateUserField(userId, "user_epass", "Edit Password");
                    } else {
                        if (itemId == R.id.action_admin_name) {
                            userId = vh.lastUserId;
                            vh.updateUserField(userId, "user_name", "Edit Name");
                            return true;
                        }
                        if (itemId == R.id.action_admin_email) {
                            userId = vh.lastUserId;
                            vh.updateUserField(userId, "user_email", "Edit Email");
                            return true;
                        }
                        if (itemId == R.id.action_admin_uid) {
                            userId = vh.lastUserId;
                            vh.updateUserField(userId, "user_uid", "Edit User UID");
                            return true;
                        }
                        // The edit branch uses a different callback type, UserDataCallback, built
                        // from the holder alone rather than from the holder, id and a code.
                        if (itemId == R.id.action_admin_edit) {
                            userId = vh.lastUserId;
                            if (!TextUtils.isEmpty(userId)) {
                                vh.fetchUser(userId, new UserDataCallback(vh));
                            }
                            return true;
                        }
                        if (itemId == R.id.action_admin_verified) {
                            String uid = vh.lastUserId;
                            // Each toggle item passes the user id and a field key to
                            // fetchUserCallback; the keys do not always match the menu ids, for
                            // example show_premium sends "show_profile" and alert_people sends
                            // "alert_follows".
                            vh.fetchUserCallback(uid, "user_verified");
                            return true;
                        }
                        if (itemId == R.id.action_admin_premium) {
                            String uid = vh.lastUserId;
                            vh.fetchUserCallback(uid, "user_premium");
                            return true;
                        }
                        if (itemId == R.id.action_admin_alert_likes) {
                            String uid = vh.lastUserId;
                            vh.fetchUserCallback(uid, "alert_likes");
                            return true;
                        }
                        if (itemId == R.id.action_admin_alert_supers) {
                            String uid = vh.lastUserId;
                            vh.fetchUserCallback(uid, "alert_super");
                            return true;
                        }
                        if (itemId == R.id.action_admin_alert_visits) {
                            String uid = vh.lastUserId;
                            vh.fetchUserCallback(uid, "alert_visits");
                            return true;
                        }
                        if (itemId == R.id.action_admin_alert_match) {
                            String uid = vh.lastUserId;
                            vh.fetchUserCallback(uid, "alert_match");
                            return true;
                        }
                        if (itemId == R.id.action_admin_alert_chats) {
                            String uid = vh.lastUserId;
                            vh.fetchUserCallback(uid, "alert_chats");
                            return true;
                        }
                        if (itemId == R.id.action_admin_alert_people) {
                            String uid = vh.lastUserId;
                            vh.fetchUserCallback(uid, "alert_follows");
                            return true;
                        }

                        if (itemId == R.id.action_admin_share_birthage) {
                            String uid = vh.lastUserId;
                            vh.fetchUserCallback(uid, "share_birthage");
                            return true;
                        }
                        if (itemId == R.id.action_admin_share_location) {
                            String uid = vh.lastUserId;
                            vh.fetchUserCallback(uid, "share_location");
                            return true;
                        }
                        if (itemId == R.id.action_admin_share_views) {
                            String uid = vh.lastUserId;
                            vh.fetchUserCallback(uid, "share_visits");
                            return true;
                        }
                        if (itemId == R.id.action_admin_block_country) {
                            String uid = vh.lastUserId;
                            vh.fetchUserCallback(uid, "allow_country");
                            return true;
                        }
                        if (itemId == R.id.action_admin_block_premium) {
                            String uid = vh.lastUserId;
                            vh.fetchUserCallback(uid, "allow_premium");
                            return true;
                        }
                        if (itemId == R.id.action_admin_block_verified) {
                            String uid = vh.lastUserId;
                            vh.fetchUserCallback(uid, "allow_verified");
                            return true;
                        }
                        if (itemId == R.id.action_admin_show_gender) {
                            String uid = vh.lastUserId;
                            vh.fetchUserCallback(uid, "block_genders");
                            return true;
                        }
                        if (itemId == R.id.action_admin_show_photos) {
                            String uid = vh.lastUserId;
                            vh.fetchUserCallback(uid, "block_photos");
                            return true;
                        }
                        if (itemId == R.id.action_admin_show_strangers) {
                            String uid = vh.lastUserId;
                            vh.fetchUserCallback(uid, "block_stranger");
                            return true;
                        }
                        if (itemId == R.id.action_admin_show_match) {
                            String uid = vh.lastUserId;
                            vh.fetchUserCallback(uid, "show_match");
                            return true;
                        }
                        if (itemId == R.id.action_admin_show_premium) {
                            String uid = vh.lastUserId;
                            vh.fetchUserCallback(uid, "show_profile");
                            return true;
                        }
                        if (itemId == R.id.action_admin_show_seen) {
                            String uid = vh.lastUserId;
                            vh.fetchUserCallback(uid, "show_seen");
                            return true;
                        }
                        if (itemId == R.id.action_admin_show_verified) {
                            String uid = vh.lastUserId;
                            vh.fetchUserCallback(uid, "show_status");
                            return true;
                        }
                        if (itemId == R.id.action_admin_dashboard) {
                            userId = vh.lastUserId;
                            // The dashboard item calls startActivity on the holder's context
                            // directly, with no Activity check, and uses the same "target_user_id"
                            // extra as the ban screen.
                            Intent intent = new Intent(ctx, AdminChatViewActivity.class);
                            intent.putExtra("target_user_id", userId);
                            ctx.startActivity(intent);
                            return true;
                        }
                        // An id that no branch matches is reported as not handled.
                        return false;
                    }
                }
                // Ban, info, permission, block, token and password all end here, and each is
                // consumed even when an empty id made it do nothing.
                return true;
            }
            /* Not reached (nothing of the app creates kind 1; visitors row menu): out of the build, see README.
            case 1: {
                String id = (String) payload;
                ReportedItemController vh = (ReportedItemController) target;
                if (vh.isBusy) return false;
                if (item.getItemId() == R.id.delete_reported) {
                    if (!vh.isChecked) {
                        vh.isChecked = !vh.isChecked;
                        android.view.View row = vh.view;
                        row.setVisibility(android.view.View.GONE);
                        try {
                            vh.repository.removeItem(id);
                        } catch (Throwable error) {
                            vh.isChecked = false;
                            row.setVisibility(android.view.View.VISIBLE);
                            android.widget.Toast.makeText(vh.context, R.string.msg_error_delete_report, android.widget.Toast.LENGTH_SHORT).show();
                        }
                    }
                    return true;
                }
                return false;
            }
            */
            case 2: {
                String id = (String) payload;
                BlockViewHolder vh = (BlockViewHolder) target;
                // Each delete branch reads two holder flags: the first one (loaded here) declines
                // the whole menu, and the second one guards against a repeated delete.
                if (vh.loaded) return false;
                if (item.getItemId() == R.id.delete_blocks) {
                    if (!vh.recycled) {
                        // The flag is known to be false inside this guard, so the negation always
                        // sets it to true.
                        vh.recycled = !vh.recycled;
                        android.view.View row = vh.itemView;
                        row.setVisibility(android.view.View.GONE);
                        try {
                            // Only a synchronous throw from deleteItem restores the row and flag;
                            // any later failure is not seen here.
                            vh.activityRef.deleteItem(id);
                        } catch (Throwable error) {
                            vh.recycled = false;
                            row.setVisibility(android.view.View.VISIBLE);
                            android.widget.Toast.makeText(vh.context, R.string.msg_error_delete_unblock, android.widget.Toast.LENGTH_SHORT).show();
                        }
                    }
                    return true;
                }
                return false;
            }
            case 3: {
                String id = (String) payload;
                FavoriteViewHolder vh = (FavoriteViewHolder) target;
                // The favorites row follows the same pattern, with isBusy declining the menu and
                // isChecked guarding against a second delete through the listener.
                if (vh.isBusy) return false;
                if (item.getItemId() == R.id.delete_favorites) {
                    if (!vh.isChecked) {
                        vh.isChecked = !vh.isChecked;
                        android.view.View row = vh.itemView;
                        row.setVisibility(android.view.View.GONE);
                        try {
                            vh.listener.deleteItem(id);
                        } catch (Throwable error) {
                            vh.isChecked = false;
                            row.setVisibility(android.view.View.VISIBLE);
                            android.widget.Toast.makeText(vh.context, R.string.msg_error_remove_favorite, android.widget.Toast.LENGTH_SHORT).show();
                        }
                    }
                    return true;
                }
                return false;
            }
            case 4: {
                String id = (String) payload;
                LikesViewHolder vh = (LikesViewHolder) target;
                // The likes row declines the menu while released is set, and uses recycled as its
                // in-progress flag.
                if (vh.released) return false;
                if (item.getItemId() == R.id.delete_likes) {
                    if (!vh.recycled) {
                        vh.recycled = !vh.recycled;
                        android.view.View row = vh.itemView;
                        row.setVisibility(android.view.View.GONE);
                        try {
                            vh.listener.deleteItem(id);
                        } catch (Throwable error) {
                            vh.recycled = false;
                            row.setVisibility(android.view.View.VISIBLE);
                            android.widget.Toast.makeText(vh.context, R.string.msg_error_remove_like, android.widget.Toast.LENGTH_SHORT).show();
                        }
                    }
                    return true;
                }
                return false;
            }
            case 5: {
                String id = (String) payload;
                LovesViewHolder vh = (LovesViewHolder) target;
                // The loves row uses busy to decline the menu and pending as the guard, and sends
                // the id to its listener.
                if (vh.busy) return false;
                if (item.getItemId() == R.id.delete_loves) {
                    if (!vh.pending) {
                        vh.pending = !vh.pending;
                        android.view.View row = vh.itemView;
                        row.setVisibility(android.view.View.GONE);
                        try {
                            vh.listener.deleteItem(id);
                        } catch (Throwable error) {
                            vh.pending = false;
                            row.setVisibility(android.view.View.VISIBLE);
                            android.widget.Toast.makeText(vh.context, R.string.msg_error_remove_love, android.widget.Toast.LENGTH_SHORT).show();
                        }
                    }
                    return true;
                }
                return false;
            }
            case 6: {
                String id = (String) payload;
                CircleViewHolder vh = (CircleViewHolder) target;
                // The circles row sends the delete to lifecycleOwner and uses highlighted as the
                // guard flag.
                if (vh.busy) return false;
                if (item.getItemId() == R.id.delete_circles) {
                    if (!vh.highlighted) {
                        vh.highlighted = !vh.highlighted;
                        android.view.View row = vh.itemView;
                        row.setVisibility(android.view.View.GONE);
                        try {
                            vh.lifecycleOwner.deleteItem(id);
                        } catch (Throwable error) {
                            vh.highlighted = false;
                            row.setVisibility(android.view.View.VISIBLE);
                            android.widget.Toast.makeText(vh.context, R.string.msg_error_remove_circle, android.widget.Toast.LENGTH_SHORT).show();
                        }
                    }
                    return true;
                }
                return false;
            }
            /* Not reached (nothing of the app creates kind 7; nopes row menu): out of the build, see README.
            case 7: {
                String id = (String) payload;
                NopeViewHolder vh = (NopeViewHolder) target;
                if (vh.isBusy) return false;
                if (item.getItemId() == R.id.delete_nopes) {
                    if (!vh.isChecked) {
                        vh.isChecked = !vh.isChecked;
                        android.view.View row = vh.view;
                        row.setVisibility(android.view.View.GONE);
                        try {
                            vh.repository.removeItem(id);
                        } catch (Throwable error) {
                            vh.isChecked = false;
                            row.setVisibility(android.view.View.VISIBLE);
                            android.widget.Toast.makeText(vh.context, R.string.msg_error_delete_nope, android.widget.Toast.LENGTH_SHORT).show();
                        }
                    }
                    return true;
                }
                return false;
            }
            */
            default: {
                // The post menu handles only delete and report; any other item id returns false.
                PostViewHolder vh = (PostViewHolder) target;
                // A holder that is not bound to a post declines every item.
                if (!vh.isBound()) return false;
                int itemId = item.getItemId();
                PostsClass post = (PostsClass) payload;
                PostsStyle styles;
                if (itemId == R.id.action_delete) {
                    PostsFragment binder;
                    binder = vh.listener.binding;
                    // Deletion needs both a post and the fragment's likeCache repository; if
                    // either is null nothing is deleted, yet the click is still consumed at the
                    // end.
                    if (post != null && binder.likeCache != null) {
                        PostRepository repo = binder.likeCache;
                        // The same observer object is passed to both deletion paths, through the
                        // storage completion listener or directly to deletePost.
                        androidx.lifecycle.I_2 obs = new androidx.lifecycle.I_2(binder, 28);
                        String imgUrl = post.getPostImage();
                        String path = null;
                        // A null, blank or literal "image" value is treated as having no stored
                        // image, so the post is deleted without touching storage.
                        boolean hasImage = imgUrl != null && !imgUrl.trim().isEmpty();
                        // extract the storage object path between "/o/" and the query string
                        if (hasImage && !"image".equals(imgUrl)) {
                            try {
                                // For a URL ending in /o/posts%2Fa.jpg?alt=media, s is the index
                                // just after "/o/", e is the index of '?', and decoding the
                                // substring between them gives posts/a.jpg. If "/o/" is absent,
                                // indexOf returns -1 and s becomes 2, which the s >= 3 test
                                // rejects.
                                int s = imgUrl.indexOf("/o/") + 3;
                                int e = imgUrl.indexOf('?');
                                if (s >= 3 && e >= 0 && s < e) {
                                    // The decode happens inside a try block, so a malformed
                                    // encoding leaves path null and the post is deleted without
                                    // touching storage.
                                    path = java.net.URLDecoder.decode(imgUrl.substring(s, e), "UTF-8");
                                }
                            } catch (Exception ignored) {
                            }
                        }
                        if (path != null) {
                            // When a storage path was found, the image object is deleted first,
                            // and the completion listener is built with the repository, post and
                            // observer.
                            com.google.firebase.storage.FirebaseStorage.getInstance()
                                    .getReference()
                                    .child(path)
                                    .delete()
                                    .addOnCompleteListener(new com.google.firebase.storage.j_2(repo, post, obs, 3));
                        } else {
                            // With no storage path, the post record is removed directly by its
                            // uid.
                            repo.deletePost(post.getPostUid(), obs);
                        }
                    }
                } else {
                    // From here on the only other handled item is report.
                    if (itemId != R.id.action_report) return false;
                    styles = vh.styles;
                    android.content.Intent reportIntent = new android.content.Intent(styles.context, ReportActivity.class);
                    // The report screen gets the post's text, image, author and uid fields, plus a
                    // fixed report_type, as intent extras; post is read here without a null check.
                    reportIntent.putExtra("post_texts", post.getPostTexts());
                    reportIntent.putExtra("post_image", post.getPostImage());
                    reportIntent.putExtra("post_user", post.getPostUser());
                    reportIntent.putExtra("post_uid", post.getPostUid());
                    reportIntent.putExtra("post_uname", post.getPostUname());
                    reportIntent.putExtra("post_uthumb", post.getPostUthumb());
                    reportIntent.putExtra("report_type", "report_post");
                    styles.context.startActivity(reportIntent);
                }
                // Both delete and report are consumed, including a delete that did nothing because
                // the post or repository was null.
                return true;
            }
        }
    }
}
