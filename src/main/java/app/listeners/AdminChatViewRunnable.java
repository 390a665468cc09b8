/*
 * A single Runnable whose task is chosen by an integer index, so one class serves several jobs for
 * the admin chat screen. Cases 0 and 1 subscribe to chats again, 2 ends a pending refresh, and 4
 * scrolls the list to the top. Case 3 builds the PostImageLoader and posts case 5 through the
 * activity's mainHandler, or posts 6 if that fails. Case 5 creates the adapter and starts the
 * first load. The activity's isFinishing and destroyed checks keep cases 0 and 5 from working on a
 * closing screen.
 */
package app.listeners;

import android.content.Context;
import android.os.Handler;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.chat.PostImageLoader;
import app.binding.AdminChatViewBinding;

import com.chat.chinadating.Reports.AdminChatViewActivity;

import java.util.concurrent.atomic.AtomicReference;

public final class AdminChatViewRunnable
implements Runnable {
    /**
     * Selects the branch in run; any value other than 0 to 5, such as the 6 posted by case 3,
     * reaches the default error branch.
     */
    public final int index;
    public final AdminChatViewActivity activity;

    public AdminChatViewRunnable(AdminChatViewActivity adminChatViewActivity, int n) {
        this.index = n;
        this.activity = adminChatViewActivity;
    }

    @Override
    public final void run() {
        switch (this.index) {
            case 0: {
                AdminChatViewActivity activity = this.activity;
                // When the screen is still alive, listening is cleared before subscribeChats is
                // called.
                if (!activity.isFinishing() && !activity.destroyed.get()) {
                    activity.listening.set(false);
                    activity.subscribeChats();
                }
                return;
            }
            case 1: {
                // Unlike case 0, this subscribes with no lifecycle check.
                this.activity.subscribeChats();
                return;
            }
            case 2: {
                AdminChatViewActivity activity = this.activity;
                // finishRefresh is called only while the refreshing flag is set.
                if (activity.refreshing) {
                    activity.finishRefresh();
                }
                return;
            }
            case 3: {
                AdminChatViewActivity activity = this.activity;
                Handler handler = activity.mainHandler;
                try {
                    Context applicationContext = activity.getApplicationContext();
                    // The loader key joins the current user's uid and the target id with an
                    // underscore, so "u1" and "u2" give "u1_u2"; the activity itself is used as
                    // context if the application context is null.
                    activity.memoryCache = new PostImageLoader(activity.currentUser.getUid() + "_" + activity.targetUserId,
                            applicationContext == null ? activity : applicationContext, new AdminChatViewCallback(activity), activity.destroyed);
                    // Success posts case 5 for adapter setup; any exception posts 6, which the
                    // default branch reports as a failed initialization.
                    handler.post(new AdminChatViewRunnable(activity, 5));
                } catch (Exception exception) {
                    handler.post(new AdminChatViewRunnable(activity, 6));
                }
                return;
            }
            case 4: {
                AdminChatViewBinding binding = this.activity.binding;
                if (binding != null) {
                    // Only a LinearLayoutManager is scrolled; other managers are left as they are.
                    RecyclerView.LayoutManager layoutManager = ((RecyclerView) binding.list).getLayoutManager();
                    if (layoutManager instanceof LinearLayoutManager) {
                        ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(0, 0);
                    }
                }
                return;
            }
            case 5: {
                AdminChatViewActivity activity = this.activity;
                if (!activity.isFinishing() && !activity.destroyed.get()) {
                    // A second run of case 5 does nothing once an adapter exists, and nothing is
                    // built without a loader.
                    if (activity.chatAdapter == null && activity.memoryCache != null) {
                        (activity.chatAdapter = new admin.AdminChatAdapter(activity)).listener = activity.refreshListener;
                        PostImageLoader chatsPager = activity.memoryCache;
                        CallbackDispatcher callback = new CallbackDispatcher(activity, 0);
                        // The loader's cacheRef is given a CallbackDispatcher with index 0.
                        chatsPager.cacheRef = new AtomicReference<>(callback);
                        ((RecyclerView) activity.binding.list).setAdapter(activity.chatAdapter);
                        admin.AdminChatAdapter adapter = activity.chatAdapter;
                        // start the first load when nothing is shown or loading yet
                        if (adapter.items.isEmpty() && !adapter.finished && !adapter.activity.memoryCache.loading.get()) {
                            // The loader is reset before load is called, and only when the list is
                            // empty, not finished and no load is running.
                            adapter.requested = true;
                            adapter.showLoading = true;
                            adapter.activity.memoryCache.reset();
                            adapter.load();
                        }
                    }
                } else {
                    // A closing screen only has its refresh spinner stopped.
                    AdminChatViewBinding binding = activity.binding;
                    if (binding != null) {
                        ((SwipeRefreshLayout) binding.swipeRefreshLayout).setRefreshing(false);
                    }
                }
                return;
            }
            default: {
                AdminChatViewActivity activity = this.activity;
                // The failure message is shown only while the screen is open and its binding
                // exists.
                if (!activity.isFinishing()) {
                    AdminChatViewBinding binding = activity.binding;
                    if (binding != null) {
                        ((SwipeRefreshLayout) binding.swipeRefreshLayout).setRefreshing(false);
                        activity.showMessage("Initialization failed");
                    }
                }
                return;
            }
        }
    }
}
