/*
 * Routes a dialog button click to one of several screen behaviours, chosen by the action code
 * given at construction and applied to the untyped target, which each branch casts to the type it
 * expects. Four branches share one pattern. Each checks that the screen is active and claims an
 * AtomicBoolean with getAndSet so a repeated click cannot start a second run. It then shows the
 * refresh spinner, disables a button, runs cache work on the io scheduler, delivers the completion
 * and error callbacks on the main thread, and adds the subscription to the screen's disposables.
 * The other branches open settings pages, write offline status to Firestore, run a Runnable or
 * delete a post.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.chat.handlers.ActivityTracker;
import app.chat.handlers.SettingsCompleteListener;
import databinding.ActivityUserPostsBinding;
import databinding.ReportedCommentsBinding;
import databinding.ReportedPostsBinding;
import app.posts.UserPostsCallback;
import app.ui.DelegatingCallback;

import com.chat.chinadating.Posts.CacheTask;
import com.chat.chinadating.Posts.DeletePostTask;
import com.chat.chinadating.Posts.UserPostsActivity;
import com.chat.chinadating.Posts.UserPostsRepository;
import com.chat.chinadating.Reports.ReportCache;
import com.chat.chinadating.Reports.ReportCleanupTask;
import com.chat.chinadating.Reports.ReportPagingCache;
import com.chat.chinadating.Reports.ReportTask;
import com.chat.chinadating.Reports.ReportedCacheTask;
import com.chat.chinadating.Reports.ReportedCommentsActivity;
import com.chat.chinadating.Reports.ReportedUsersActivity;
import com.chat.chinadating.Reports.SupportActivity;
import com.chat.chinadating.Reports.SupportCache;
import com.chat.chinadating.Reports.SupportCacheTask;
import com.chat.chinadating.Settings.NotificationActivity;
import com.chat.chinadating.Settings.SettingsActivity;
import com.chat.chinadating.Start.LocationActivity;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Date;
import java.util.Objects;
import java.util.Set;

/**
 * The target and action must match, because onClick casts target without checking and a mismatch
 * throws ClassCastException only at click time.
 */
public final class ActionClickListener implements DialogInterface.OnClickListener {
    public final Object target;
    /**
     * Codes 0 to 8 select explicit branches; any other value falls through to the default
     * user-posts refresh branch.
     */
    public final int action;

    public ActionClickListener(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Object target = this.target;
        // The action value selects which screen's dialog behaviour runs
        switch (this.action) {
            case 0: {
                ReportedCommentsActivity reportedCommentsActivity = (ReportedCommentsActivity) target;
                // getAndSet returns the previous value, so only a click that finds the flag false
                // proceeds: false becomes true and the reload runs, while a second click sees true
                // and returns; nothing in this method clears the flag.
                if (reportedCommentsActivity.isActive() && !reportedCommentsActivity.pending.getAndSet(true)) {
                    ReportedCommentsBinding reportedCommentsBinding = reportedCommentsActivity.binding;
                    // With a null binding the reload still starts, just without spinner or button
                    // feedback.
                    if (reportedCommentsBinding != null) {
                        reportedCommentsBinding.swipeRefresh.setRefreshing(true);
                        reportedCommentsActivity.binding.retryButton.setEnabled(false);
                    }
                    ReportPagingCache reportPagingCache = reportedCommentsActivity.reportsLoader;
                    // create runs the first task as the source, doOnComplete runs the second task
                    // only if the first completes, and subscribeOn(io) keeps both off the main
                    // thread.
                    Completable source = Completable.create(new ReportedCacheTask(reportPagingCache, 2)).doOnComplete(new ReportedCacheTask(reportPagingCache, 3)).subscribeOn(Schedulers.io());
                    Scheduler mainScheduler = AndroidSchedulers.mainThread();
                    // observeOn moves the callbacks to the main thread, where they may touch
                    // views.
                    Completable observer = source.observeOn(mainScheduler);
                    Objects.requireNonNull(observer, "observer is null");
                    // NullPointerException from subscribe is rethrown unchanged; any other
                    // Throwable is passed through CacheUtils.wrapError and the result is thrown.
                    try {
                        // For a Completable the first argument runs on completion and the second
                        // receives the error; adding the Disposable to the activity's set ties the
                        // work to the activity.
                        reportedCommentsActivity.disposables.add(observer.subscribe(new ReportedCommentsHandler(reportedCommentsActivity, 1), new ReportedCommentsHandler(reportedCommentsActivity, 2)));
                    } catch (NullPointerException e) {
                        throw e;
                    } catch (Throwable e) {
                        throw util.CacheUtils.wrapError(e, e, "Actually not, but can't pass out an exception otherwise...", e);
                    }
                    return;
                }
                return;
            }
            case 1:
                PostViewHolder postViewHolder = (PostViewHolder) target;
                // Stamps the holder with the current time at the moment of the click.
                postViewHolder.updatePostDate(new Date());
                return;
            case 2: {
                ReportedUsersActivity reportedUsersActivity = (ReportedUsersActivity) target;
                // Same single-run guard as action 0, here using isAlive and the refreshing flag of
                // the reported-users screen.
                if (reportedUsersActivity.isAlive() && !reportedUsersActivity.refreshing.getAndSet(true)) {
                    ReportedCommentsBinding reportedCommentsBinding2 = reportedUsersActivity.binding;
                    if (reportedCommentsBinding2 != null) {
                        reportedCommentsBinding2.swipeRefresh.setRefreshing(true);
                        reportedUsersActivity.binding.retryButton.setEnabled(false);
                    }
                    ReportCache reportCache = reportedUsersActivity.loader;
                    // fromAction runs the cleanup task when subscribed, and only after it
                    // completes does ReportTask run, against the loader's cacheManager rather than
                    // the loader itself.
                    Completable source = Completable.fromAction(new ReportCleanupTask(reportCache, 2)).doOnComplete(new ReportTask(reportCache.cacheManager, 3)).subscribeOn(Schedulers.io());
                    Scheduler mainScheduler = AndroidSchedulers.mainThread();
                    Completable observer = source.observeOn(mainScheduler);
                    Objects.requireNonNull(observer, "observer is null");
                    try {
                        // The code 7 instance is the completion action and the code 0 instance is
                        // the error consumer.
                        reportedUsersActivity.disposables.add(observer.subscribe(new ReportedUsersTask(reportedUsersActivity, 7), new ReportedUsersTask(reportedUsersActivity, 0)));
                    } catch (NullPointerException e) {
                        throw e;
                    } catch (Throwable e) {
                        throw util.CacheUtils.wrapError(e, e, "Actually not, but can't pass out an exception otherwise...", e);
                    }
                    return;
                }
                return;
            }
            case 3: {
                SupportActivity supportActivity = (SupportActivity) target;
                // Same guard again; on this screen the disabled control is actionButton instead of
                // a retry button.
                if (supportActivity.isActive() && !supportActivity.refreshing.getAndSet(true)) {
                    ReportedPostsBinding reportedPostsBinding = supportActivity.binding;
                    if (reportedPostsBinding != null) {
                        reportedPostsBinding.swipeRefresh.setRefreshing(true);
                        supportActivity.binding.actionButton.setEnabled(false);
                    }
                    SupportCache supportCache = supportActivity.repository;
                    // A single task with no doOnComplete step, unlike actions 0 and 2.
                    Completable source = Completable.fromAction(new SupportCacheTask(supportCache, 2)).subscribeOn(Schedulers.io());
                    Scheduler mainScheduler = AndroidSchedulers.mainThread();
                    Completable observer = source.observeOn(mainScheduler);
                    Objects.requireNonNull(observer, "observer is null");
                    try {
                        supportActivity.disposables.add(observer.subscribe(new SupportActionCallback(supportActivity, 7), new SupportActionCallback(supportActivity, 0)));
                    } catch (NullPointerException e) {
                        throw e;
                    } catch (Throwable e) {
                        throw util.CacheUtils.wrapError(e, e, "Actually not, but can't pass out an exception otherwise...", e);
                    }
                    return;
                }
                return;
            }
            case 4:
                // launchIntent is a static field, so the intent started here is whatever was
                // stored there before the click.
                Intent intent = NotificationActivity.launchIntent;
                ((NotificationActivity) target).startActivity(intent);
                return;
            case 5:
                SettingsActivity settingsActivity = (SettingsActivity) target;
                // The busy flag is only read, not claimed, so two quick clicks while it is false
                // can both run the sign-out writes.
                if (!settingsActivity.busy.get()) {
                    ActivityTracker activityTracker = settingsActivity.activityTracker;
                    activityTracker.setActive(false);
                    DocumentReference documentReference = activityTracker.userRef;
                    // The offline presence write happens only when a user document exists and bit
                    // 4 of flags is clear; setting bit 4 right after stops a repeat, e.g. flags 0
                    // become 4, and a later (4 & 4) != 0 skips the block.
                    if (documentReference != null && (activityTracker.flags.get() & 4) == 0) {
                        activityTracker.setFlag(4, true);
                        activityTracker.counter.set(0);
                        // Both presence fields go in one batch so they commit together; the
                        // returned commit task is not kept.
                        WriteBatch batch = FirebaseFirestore.getInstance().batch();
                        batch.update(documentReference, "user_status", "offline");
                        batch.update(documentReference, "user_online", FieldValue.serverTimestamp());
                        batch.commit();
                    }
                    // A second batch, on the activity's own Firestore instance and user document,
                    // marks the user offline and removes the user_token field.
                    WriteBatch batch2 = settingsActivity.firestore.batch();
                    batch2.update(settingsActivity.userRef, "user_status", "offline");
                    batch2.update(settingsActivity.userRef, "user_token", FieldValue.delete());
                    // SettingsCompleteListener runs when the commit finishes, whether it succeeded
                    // or failed.
                    Task<Void> addOnCompleteListener = batch2.commit().addOnCompleteListener(new SettingsCompleteListener(settingsActivity, 1));
                    Set set = settingsActivity.pendingTasks;
                    // The in-flight task is held in pendingTasks, and TaskResultListener is given
                    // the same set as a second completion listener.
                    set.add(addOnCompleteListener);
                    addOnCompleteListener.addOnCompleteListener(new TaskResultListener(set, 1));
                    return;
                }
                return;
            case 6:
                LocationActivity locationActivity = (LocationActivity) target;
                // Opens the system app-details settings page for this app; the data URI takes the
                // form package: followed by the package name.
                Intent intent2 = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent2.setData(Uri.parse("package:" + locationActivity.getPackageName()));
                locationActivity.startActivity(intent2);
                return;
            case 7:
                ((Runnable) target).run();
                return;
            case 8: {
                com.chat.chinadating.Posts.PostViewHolder postActionHolder = (com.chat.chinadating.Posts.PostViewHolder) target;
                // selected acts as a one-shot guard, set before any work so that repeat clicks on
                // the same holder do nothing.
                if (!postActionHolder.selected) {
                    postActionHolder.selected = true;
                    // 8 is View.GONE, so the row disappears at once, before the delete has
                    // finished.
                    postActionHolder.itemView.setVisibility(8);
                    String str = postActionHolder.postId;
                    DelegatingCallback delegatingCallback = postActionHolder.host;
                    // The holder's host wraps the owning screen; its target is cast to
                    // UserPostsActivity without a check.
                    UserPostsActivity userPostsActivity = (UserPostsActivity) delegatingCallback.target;
                    // A null or empty post id, or an inactive screen, ends here with the row
                    // already hidden and selected left true.
                    if (str != null && !str.isEmpty() && userPostsActivity.isActive()) {
                        UserPostsRepository userPostsRepository = userPostsActivity.repository;
                        // The create source and the doOnComplete step each use a DeletePostTask
                        // built from the same repository and post id.
                        Completable source = Completable.create(new DeletePostTask(userPostsRepository, str)).doOnComplete(new DeletePostTask(userPostsRepository, str)).subscribeOn(Schedulers.io());
                        Scheduler mainScheduler = AndroidSchedulers.mainThread();
                        Completable observer = source.observeOn(mainScheduler);
                        Objects.requireNonNull(observer, "observer is null");
                        try {
                            // On completion a DispatchCallback built with code 28, the activity
                            // and the post id runs; errors go to UserPostsCallback code 3.
                            userPostsActivity.disposables.add(observer.subscribe(new DispatchCallback(28, userPostsActivity, str), new UserPostsCallback(userPostsActivity, 3)));
                        } catch (NullPointerException e) {
                            throw e;
                        } catch (Throwable e) {
                            throw util.CacheUtils.wrapError(e, e, "Actually not, but can't pass out an exception otherwise...", e);
                        }
                        return;
                    }
                    return;
                }
                return;
            }
            default: {
                // Every action code outside 0 to 8 lands here, so a wrong code makes this cast
                // fail for any other target type.
                UserPostsActivity userPostsActivity2 = (UserPostsActivity) target;
                if (userPostsActivity2.isActive() && !userPostsActivity2.actionInProgress.getAndSet(true)) {
                    ActivityUserPostsBinding activityBinding = userPostsActivity2.binding;
                    if (activityBinding != null) {
                        ((SwipeRefreshLayout) activityBinding.swipeRefresh).setRefreshing(true);
                        ((FloatingActionButton) userPostsActivity2.binding.fab).setEnabled(false);
                    }
                    UserPostsRepository userPostsRepository2 = userPostsActivity2.repository;
                    // CacheTask code 2 runs on io; completion and error come back to
                    // UserPostsCallback codes 7 and 0 on the main thread.
                    Completable source = Completable.fromAction(new CacheTask(userPostsRepository2, 2)).subscribeOn(Schedulers.io());
                    Scheduler mainScheduler = AndroidSchedulers.mainThread();
                    Completable observer = source.observeOn(mainScheduler);
                    Objects.requireNonNull(observer, "observer is null");
                    try {
                        userPostsActivity2.disposables.add(observer.subscribe(new UserPostsCallback(userPostsActivity2, 7), new UserPostsCallback(userPostsActivity2, 0)));
                    } catch (NullPointerException e) {
                        throw e;
                    } catch (Throwable e) {
                        throw util.CacheUtils.wrapError(e, e, "Actually not, but can't pass out an exception otherwise...", e);
                    }
                    return;
                }
                return;
            }
        }
    }
}
