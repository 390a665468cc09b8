/*
 * Handles popup-menu clicks for three kinds of list row, chosen by type: 0 is a post row
 * (PostViewHolder), 1 is a support row (SupportViewHolder), and any other type is a
 * ProfileEditPresenter. Post actions mostly start Firestore reads or updates on posts/{postId},
 * whose results go to numbered PostDataCallback and PostFailureListener variants, or they delegate
 * to PostViewHolder.editField. Removing a reported post or a support entry hides the row at once
 * and runs a Completable on the io scheduler, observed on the main thread, with its Disposable
 * added to the activity's disposables. Returning true tells the popup that the click was consumed.
 */
package app.listeners;

import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;
import app.holder.TypedHolder;
import util.CacheUtils;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.schedulers.Schedulers;
import com.chat.chinadating.R;
import com.chat.chinadating.Reports.ReportedPostsLoader;
import com.chat.chinadating.Reports.ReportRemovalTask;
import com.chat.chinadating.Reports.ReportedPostsActivity;
import com.chat.chinadating.Reports.SupportActivity;
import com.chat.chinadating.Reports.SupportCache;
import com.chat.chinadating.Reports.SupportDeleter;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.Objects;

public final class PostMenuItemListener implements PopupMenu.OnMenuItemClickListener {

    public final int type;
    public final RecyclerView.ViewHolder target;

    public PostMenuItemListener(RecyclerView.ViewHolder listener, int i) {
        type = i;
        target = listener;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        // The only way to reach the final return with false is a busy post row, which leaves
        // through the break.
        boolean handledClick = false;
        switch (type) {
            case 0:
                PostViewHolder holder = (PostViewHolder) target;
                int itemId = menuItem.getItemId();
                // While the row is busy, every item is ignored.
                if (!holder.busy) {
                    FirebaseFirestore firestore = holder.firestore;
                    if (itemId == R.id.menu_delete_post) {
                        if (!TextUtils.isEmpty(holder.postId)) {
                            // Deletion starts with a read of the post; PostDataCallback kind 3
                            // receives the snapshot.
                            firestore.collection("posts").document(holder.postId).get()
                                    .addOnSuccessListener(new PostDataCallback(holder, 3))
                                    .addOnFailureListener(new PostFailureListener(holder, 6));
                        }
                    } else if (itemId == R.id.menu_edit_post_text) {
                        holder.editField("post_texts", "Edit Post Text", true);
                    } else if (itemId == R.id.menu_delete_post_image) {
                        if (!holder.busy && !TextUtils.isEmpty(holder.postId)) {
                            // Removes only the post_image field with FieldValue.delete(), leaving
                            // the rest of the document in place.
                            firestore.collection("posts").document(holder.postId)
                                    .update("post_image", FieldValue.delete())
                                    .addOnSuccessListener(new PostDataCallback(holder, 1))
                                    .addOnFailureListener(new PostFailureListener(holder, 1));
                        }
                    } else if (itemId == R.id.menu_edit_username) {
                        holder.editField("post_uname", "Edit User Name", false);
                    } else if (itemId == R.id.menu_edit_user_id) {
                        holder.editField("post_user", "Edit User ID", false);
                    } else if (itemId == R.id.menu_edit_user_thumb) {
                        holder.editField("post_uthumb", "Edit User Thumb", false);
                    } else if (itemId == R.id.menu_edit_likes) {
                        if (!TextUtils.isEmpty(holder.postId)) {
                            // Reads the whole likes subcollection; PostDataCallback kind 2
                            // receives the QuerySnapshot.
                            firestore.collection("posts").document(holder.postId).collection("likes").get()
                                    .addOnSuccessListener(new PostDataCallback(holder, 2))
                                    .addOnFailureListener(new PostFailureListener(holder, 5));
                        }
                    } else {
                        TypedHolder host = holder.host;
                        View view = holder.itemView;
                        // Only the clear-all and report items remain; any other id returns false
                        // so the click is not consumed.
                        if (itemId != R.id.menu_clear_all_reports) {
                            if (itemId != R.id.menu_report_item) {
                                return false;
                            }
                            // dismissed prevents a second click on the same row from repeating the
                            // work, though that click is still consumed.
                            if (!holder.dismissed) {
                                holder.dismissed = true;
                                // 8 is View.GONE.
                                view.setVisibility(8);
                                String reportedPostId = holder.postId;
                                ReportedPostsActivity activity = (ReportedPostsActivity) host.target;
                                // The removal is skipped when postId is empty or the activity
                                // isn't alive, but host.loadReports still runs below.
                                if (!TextUtils.isEmpty(reportedPostId) && activity.isAlive()) {
                                    ReportedPostsLoader cache = activity.loader;
                                    ReportRemovalTask task = new ReportRemovalTask(cache, reportedPostId, 1);
                                    Completable source = Completable.create(task).subscribeOn(Schedulers.io());
                                    Scheduler scheduler = AndroidSchedulers.mainThread();
                                    ReportedPostsTaskCallback onDeleted = new ReportedPostsTaskCallback(activity, 4);
                                    ReportedPostsTaskCallback onError = new ReportedPostsTaskCallback(activity, 5);
                                    Completable observer = source.observeOn(scheduler);
                                    Objects.requireNonNull(observer, "observer is null");
                                    // Runs the removal in the background and reports back on the main thread
                                    try {
                                        // On success, ReportedPostsTaskCallback kind 4 shows "Post
                                        // deleted"; on error, kind 5 shows "Error deleting post".
                                        activity.disposables.add(observer.subscribe(onDeleted, onError));
                                    } catch (NullPointerException e) {
                                        // A NullPointerException is rethrown as it is; any other
                                        // Throwable is wrapped by CacheUtils.wrapError and thrown.
                                        throw e;
                                    } catch (Throwable e) {
                                        throw CacheUtils.wrapError(e, e,
                                                "Actually not, but can't pass out an exception otherwise...", e);
                                    }
                                }
                                host.loadReports(holder.userId);
                            }
                        } else if (!holder.dismissed) {
                            holder.dismissed = true;
                            view.setVisibility(8);
                            host.loadReports(holder.userId);
                        }
                    }
                    return true;
                }
                break;
            case 1:
                SupportViewHolder supportHost = (SupportViewHolder) target;
                if (menuItem.getItemId() == R.id.menu_delete_item) {
                    // A recycled row does nothing, but the click is still consumed.
                    if (!supportHost.recycled) {
                        // Hidden before deletion starts, so the row disappears even if the
                        // deletion later fails.
                        supportHost.itemView.setVisibility(8);
                        String postId = supportHost.userId;
                        SupportActivity supportActivity = (SupportActivity) supportHost.callback.activity;
                        if (!TextUtils.isEmpty(postId) && supportActivity.isActive()) {
                            SupportCache repository = supportActivity.repository;
                            SupportDeleter deleteTask = new SupportDeleter(repository, postId);
                            Completable deleteSource = Completable.create(deleteTask);
                            SupportDeleter followUpTask = new SupportDeleter(repository, postId);
                            // Two SupportDeleter instances over the same repository and id: the
                            // first is the Completable's body, and the second runs through
                            // doOnComplete only after the first completes without error.
                            Completable source = deleteSource.doOnComplete(followUpTask)
                                    .subscribeOn(Schedulers.io());
                            Scheduler scheduler = AndroidSchedulers.mainThread();
                            DispatchCallback onDeleted = new DispatchCallback(4, supportActivity, postId);
                            SupportActionCallback onError = new SupportActionCallback(supportActivity, 1);
                            Completable callbackObserver = source.observeOn(scheduler);
                            Objects.requireNonNull(callbackObserver, "observer is null");
                            try {
                                supportActivity.disposables.add(callbackObserver.subscribe(onDeleted, onError));
                            } catch (NullPointerException nullPointerException) {
                                throw nullPointerException;
                            } catch (Throwable th2) {
                                throw CacheUtils.wrapError(th2, th2,
                                        "Actually not, but can't pass out an exception otherwise...", th2);
                            }
                        }
                    }
                    return true;
                }
                return false;
            default:
                ProfileEditPresenter userSearch = (ProfileEditPresenter) target;
                // A closed presenter, a null item or any other item id leaves the click
                // unconsumed.
                if (userSearch.closed.get() || menuItem == null || menuItem.getItemId() != R.id.view_0076) {
                    return false;
                }
                String lastQuery = userSearch.userUid;
                FirebaseFirestore userFirestore;
                if (!TextUtils.isEmpty(lastQuery) && (userFirestore = userSearch.firestore) != null) {
                    // Reads users/{userUid}; SuccessDispatcher kind 5 gets the document and
                    // UserSearchFailureListener kind 1 gets errors.
                    userFirestore.collection("users").document(lastQuery)
                            .get()
                            .addOnSuccessListener(new SuccessDispatcher(5, userSearch, lastQuery))
                            .addOnFailureListener(new UserSearchFailureListener(userSearch, 1));
                } else {
                    // An empty uid or a null Firestore instance only posts a status message, and
                    // the click still counts as handled.
                    userSearch.postStatus("Invalid user profile");
                }
                return true;
        }
        return handledClick;
    }
}
