package app.listeners;

import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import app.base.ViewHolderBase;
import app.holder.TypedHolder;
import util.CacheUtils;
import async.android.UiSchedulers;
import async.completable.ChainedTask;
import async.completable.FromCallableTask;
import async.completable.ObserveOnObserver;
import async.core.TaskScheduler;
import async.observers.CallbackObserver;
import async.schedulers.IoScheduler;
import async.source.ViewFinder;
import com.chat.chinadating.R;
import com.chat.chinadating.Reports.PostReportCache;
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
    public final ViewHolderBase target;

    public PostMenuItemListener(ViewHolderBase listener, int i) {
        type = i;
        target = listener;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        boolean handledClick = false;
        switch (type) {
            case 0:
                PostViewHolder holder = (PostViewHolder) target;
                int itemId = menuItem.getItemId();
                if (!holder.busy) {
                    FirebaseFirestore firestore = holder.firestore;
                    if (itemId == R.id.menu_delete_post) {
                        if (!TextUtils.isEmpty(holder.postId)) {
                            firestore.collection("posts").document(holder.postId).get()
                                    .addOnSuccessListener(new PostDataCallback(holder, 3))
                                    .addOnFailureListener(new PostFailureListener(holder, 6));
                        }
                    } else if (itemId == R.id.menu_edit_post_text) {
                        holder.editField("post_texts", "Edit Post Text", true);
                    } else if (itemId == R.id.menu_delete_post_image) {
                        if (!holder.busy && !TextUtils.isEmpty(holder.postId)) {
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
                            firestore.collection("posts").document(holder.postId).collection("likes").get()
                                    .addOnSuccessListener(new PostDataCallback(holder, 2))
                                    .addOnFailureListener(new PostFailureListener(holder, 5));
                        }
                    } else {
                        TypedHolder host = holder.host;
                        View view = holder.itemView;
                        if (itemId != R.id.menu_clear_all_reports) {
                            if (itemId != R.id.menu_report_item) {
                                return false;
                            }
                            if (!holder.dismissed) {
                                holder.dismissed = true;
                                view.setVisibility(8);
                                String reportedPostId = holder.postId;
                                ReportedPostsActivity activity = (ReportedPostsActivity) host.target;
                                if (!TextUtils.isEmpty(reportedPostId) && activity.isAlive()) {
                                    PostReportCache cache = activity.loader;
                                    ReportRemovalTask task = new ReportRemovalTask(cache, reportedPostId, 1);
                                    ViewFinder source = new FromCallableTask(task, 0).subscribeOn(IoScheduler.INSTANCE);
                                    TaskScheduler scheduler = UiSchedulers.mainThread();
                                    ReportedPostsTaskCallback onDeleted = new ReportedPostsTaskCallback(activity, 4);
                                    ReportedPostsTaskCallback onError = new ReportedPostsTaskCallback(activity, 5);
                                    CallbackObserver observer = new CallbackObserver(0, onError, onDeleted);
                                    Objects.requireNonNull(observer, "observer is null");
                                    // Runs the removal in the background and reports back on the main thread
                                    try {
                                        source.subscribeActual(new ObserveOnObserver(observer, scheduler));
                                    } catch (NullPointerException e) {
                                        throw e;
                                    } catch (Throwable e) {
                                        throw CacheUtils.wrapError(e, e,
                                                "Actually not, but can't pass out an exception otherwise...", e);
                                    }
                                    activity.disposables.add(observer);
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
                    if (!supportHost.busy) {
                        supportHost.itemView.setVisibility(8);
                        String postId = supportHost.postId;
                        SupportActivity supportActivity = (SupportActivity) supportHost.host.target;
                        if (!TextUtils.isEmpty(postId) && supportActivity.isActive()) {
                            SupportCache repository = supportActivity.repository;
                            SupportDeleter deleteTask = new SupportDeleter(repository, postId);
                            FromCallableTask deleteSource = new FromCallableTask(deleteTask, 0);
                            SupportDeleter followUpTask = new SupportDeleter(repository, postId);
                            ViewFinder source = new ChainedTask(deleteSource, followUpTask)
                                    .subscribeOn(IoScheduler.INSTANCE);
                            TaskScheduler scheduler = UiSchedulers.mainThread();
                            DispatchCallback onDeleted = new DispatchCallback(4, supportActivity, postId);
                            SupportActionCallback onError = new SupportActionCallback(supportActivity, 1);
                            CallbackObserver callbackObserver = new CallbackObserver(0, onError, onDeleted);
                            Objects.requireNonNull(callbackObserver, "observer is null");
                            try {
                                source.subscribeActual(new ObserveOnObserver(callbackObserver, scheduler));
                            } catch (NullPointerException nullPointerException) {
                                throw nullPointerException;
                            } catch (Throwable th2) {
                                throw CacheUtils.wrapError(th2, th2,
                                        "Actually not, but can't pass out an exception otherwise...", th2);
                            }
                            supportActivity.disposables.add(callbackObserver);
                        }
                    }
                    return true;
                }
                return false;
            default:
                UserSearchViewHolder userSearch = (UserSearchViewHolder) target;
                if (userSearch.closed.get() || menuItem == null || menuItem.getItemId() != R.id.menu_view_profile) {
                    return false;
                }
                String lastQuery = userSearch.lastQuery;
                FirebaseFirestore userFirestore;
                if (!TextUtils.isEmpty(lastQuery) && (userFirestore = userSearch.firestore) != null) {
                    userFirestore.collection("users").document(lastQuery)
                            .get()
                            .addOnSuccessListener(new SuccessDispatcher(5, userSearch, lastQuery))
                            .addOnFailureListener(new UserSearchFailureListener(userSearch, 1));
                } else {
                    userSearch.postStatus("Invalid user profile");
                }
                return true;
        }
        return handledClick;
    }
}
