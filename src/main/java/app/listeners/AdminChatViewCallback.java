/*
 * Handles pull-to-refresh and chat-load results for an admin screen listing one user's chats, and
 * supplies the Firestore collection those chats come from. onRefresh marks the activity as
 * refreshing, resets its retry counter, drops live chat subscriptions, queues the activity's retry
 * runnable 3000 ms ahead and asks the adapter to load. handleLoadResult then gets the outcome and
 * either retries, shows the message, or resubscribes and ends the refresh. Both methods work
 * through state kept on the shared activity, chiefly its refreshing flag, retry counter and
 * binding.
 */
package app.listeners;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.chat.ChatUtils;
import app.chat.ChatController;
import app.binding.AdminChatViewBinding;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener;
import com.chat.chinadating.Reports.AdminChatViewActivity;
import com.google.firebase.firestore.CollectionReference;

public final class AdminChatViewCallback implements OnRefreshListener, ChatController {

    public final AdminChatViewActivity activity;

    public AdminChatViewCallback(AdminChatViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onRefresh() {
        AdminChatViewActivity activity = this.activity;
        // A refresh is refused when there is no adapter yet or one is already running; the spinner
        // is only switched off so the gesture doesn't leave it spinning.
        if (activity.chatAdapter == null || activity.refreshing) {
            AdminChatViewBinding activityCommentsBinding = activity.binding;
            if (activityCommentsBinding == null) {
                return;
            }
            ((SwipeRefreshLayout) activityCommentsBinding.swipeRefreshLayout).setRefreshing(false);
            return;
        }

        activity.refreshing = true;
        activity.retryCount.set(0);
        activity.unsubscribeChats();
        // Queued on the main handler before the load is requested, so it is scheduled even if
        // requestLoad throws.
        activity.mainHandler.postDelayed(activity.retryRunnable, 3000);
        try {
            admin.AdminChatAdapter target = activity.chatAdapter;
            // A load is only requested when the adapter hasn't reached its end and the memory
            // cache isn't already loading.
            if (!target.finished && !target.activity.memoryCache.loading.get()) {
                target.loading = true;
                target.pending = false;
                target.requestLoad();
            }
        } catch (Exception e) {
            // Any exception from starting the load clears the refreshing flag and the spinner, so
            // later refreshes are not refused by the check above.
            activity.refreshing = false;

            AdminChatViewBinding activityCommentsBinding = activity.binding;
            if (activityCommentsBinding == null) {
                return;
            }

            ((SwipeRefreshLayout) activityCommentsBinding.swipeRefreshLayout).setRefreshing(false);
        }
    }

    /**
     * On failure, a retryable message schedules a retry and any other message is shown, and an
     * active refresh is finished either way. Otherwise loading=true only shows the spinner during
     * a refresh, and loading=false means the load has completed.
     */
    public final void handleLoadResult(boolean loading, boolean failed, String message) {
        AdminChatViewActivity activity = this.activity;
        if (failed) {
            if (ChatUtils.isRetryable(message)) {
                activity.scheduleRetry();
            } else {
                activity.showMessage(message);
            }

            if (!activity.refreshing) {
                return;
            }
            activity.finishRefresh();
            return;
        }

        AdminChatViewBinding activityCommentsBinding = activity.binding;
        if (activityCommentsBinding == null) {
            return;
        }

        if (loading) {
            if (activity.refreshing) {
                ((SwipeRefreshLayout) activityCommentsBinding.swipeRefreshLayout).setRefreshing(true);
            }
            return;
        }

        // A completed load clears the retry counter, stops the spinner and updates the empty view.
        activity.retryCount.set(0);
        ((SwipeRefreshLayout) activity.binding.swipeRefreshLayout).setRefreshing(false);
        activity.updateEmptyState();
        if (!activity.refreshing) {
            // Outside a refresh, shouldResubscribe makes sure the AdminChatViewRunnable is posted
            // to the list only once, on the first completed load.
            if (!activity.shouldResubscribe) {
                activity.shouldResubscribe = true;
                ((RecyclerView) activity.binding.list).post(new AdminChatViewRunnable(activity, 1));
            }
            return;
        }

        // Reopens the chat subscriptions that onRefresh dropped, before the refresh is marked
        // finished.
        activity.subscribeChats();
        activity.finishRefresh();
    }

    @Override
    public final CollectionReference get() {
        AdminChatViewActivity activity = this.activity;
        // Path is users/{targetUserId}/chats.
        return activity.firestore.collection("users").document(activity.targetUserId).collection("chats");
    }
}
