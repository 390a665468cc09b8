package app.listeners;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.chat.ChatTextUtils;
import app.chat.CollectionProvider;
import app.databinding.ActivityCommentsBinding;
import app.refresh.RefreshListener;
import com.chat.chinadating.Reports.AdminChatViewActivity;
import com.google.firebase.firestore.CollectionReference;

public final class AdminChatViewCallback implements RefreshListener, CollectionProvider {

    public final AdminChatViewActivity activity;

    public AdminChatViewCallback(AdminChatViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onRefresh() {
        AdminChatViewActivity activity = this.activity;
        if (activity.chatAdapter == null || activity.refreshing) {
            ActivityCommentsBinding activityCommentsBinding = activity.binding;
            if (activityCommentsBinding == null) {
                return;
            }
            ((SwipeRefreshLayout) activityCommentsBinding.swipeRefresh).setRefreshing(false);
            return;
        }

        activity.refreshing = true;
        activity.retryCount.set(0);
        activity.unsubscribeChats();
        activity.mainHandler.postDelayed(activity.retryRunnable, 3000);
        try {
            RequestCallback target = activity.chatAdapter;
            if (!target.finished && !target.owner.state.running.get()) {
                target.loading = true;
                target.pending = false;
                target.requestLoad();
            }
        } catch (Exception e) {
            activity.refreshing = false;

            ActivityCommentsBinding activityCommentsBinding = activity.binding;
            if (activityCommentsBinding == null) {
                return;
            }

            ((SwipeRefreshLayout) activityCommentsBinding.swipeRefresh).setRefreshing(false);
        }
    }

    public final void handleLoadResult(boolean loading, boolean failed, String message) {
        AdminChatViewActivity activity = this.activity;
        if (failed) {
            if (ChatTextUtils.isRetryableError(message)) {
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

        ActivityCommentsBinding activityCommentsBinding = activity.binding;
        if (activityCommentsBinding == null) {
            return;
        }

        if (loading) {
            if (activity.refreshing) {
                ((SwipeRefreshLayout) activityCommentsBinding.swipeRefresh).setRefreshing(true);
            }
            return;
        }

        activity.retryCount.set(0);
        ((SwipeRefreshLayout) activity.binding.swipeRefresh).setRefreshing(false);
        activity.updateEmptyState();
        if (!activity.refreshing) {
            if (!activity.shouldResubscribe) {
                activity.shouldResubscribe = true;
                ((RecyclerView) activity.binding.recyclerView).post(new AdminChatViewRunnable(activity, 1));
            }
            return;
        }

        activity.subscribeChats();
        activity.finishRefresh();
    }

    @Override
    public final CollectionReference get() {
        AdminChatViewActivity activity = this.activity;
        return activity.firestore.collection("users").document(activity.targetUserId).collection("chats");
    }
}
