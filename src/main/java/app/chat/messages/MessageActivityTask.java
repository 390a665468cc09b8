/*
 * Runs one MessageActivity operation chosen by an integer action: starting the message query,
 * scrolling to the last message, showing the verify-account toast, loading messages, refreshing
 * the profile header or dismissing the loading dialog. Action 6 does no work itself but posts a
 * fresh task with action 3 to the activity's main handler, where the toolbar menu item is changed.
 * Every value outside 0 to 7 reaches the default branch.
 */
package app.chat.messages;

import android.view.MenuItem;

import com.chat.chinadating.Message.MessageActivity;
import com.chat.chinadating.R;

import java.util.concurrent.ExecutorService;

import ui.listeners.AdConfigHolder;
import ui.listeners.AdLoader;

/**
 * Runnable for tasks posted by {@link MessageActivity}; the action selects which body runs.
 */
public final class MessageActivityTask implements Runnable {

    public final int action;
    public final MessageActivity activity;

    public MessageActivityTask(MessageActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (action) {
            case 0 -> {
                String currentAct = MessageActivity.activeChatUser;
                activity.initMessageQuery();
            }
            case 1 -> {
                // scroll the message list to the last item
                String currentAct = MessageActivity.activeChatUser;
                MessageActivity a = activity;
                // The task can run after the activity is destroyed or before its adapter and
                // binding exist, and any of these three cases skips the scroll.
                if (a.isDestroyed() || a.messageAdapter == null || a.binding == null) return;
                a.messageAdapter.scrollToLast();
            }
            case 2 -> {
                String currentAct = MessageActivity.activeChatUser;
                activity.showToastResource(R.string.verify_account);
            }
            case 3 -> {
                // show the ads option in the toolbar menu
                MessageActivity a = activity;
                // The ads item becomes visible only when the menu has been created, the shared ad
                // loader reports that ads should show, and the item exists in that menu; otherwise
                // nothing changes.
                if (a.optionsMenu != null) {
                    ExecutorService executor = AdLoader.executor;
                    if (AdConfigHolder.loader.shouldShowAds()) {
                        MenuItem item = a.optionsMenu.findItem(R.id.action_ads);
                        if (item != null) {
                            item.setVisible(true);
                        }
                    }
                }
            }
            case 4 -> {
                String currentAct = MessageActivity.activeChatUser;
                activity.loadMessages();
            }
            case 5 -> {
                String currentAct = MessageActivity.activeChatUser;
                activity.updateProfileHeader();
            }
            case 6 -> {
                // repost action 3 on the main handler
                MessageActivity a = activity;
                a.mainHandler.post(new MessageActivityTask(a, 3));
            }
            case 7 -> {
                // dismiss the loading dialog if it is showing
                String currentAct = MessageActivity.activeChatUser;
                MessageActivity a = activity;
                // Any exception, including one from a null progressDialog, is swallowed, so
                // dismissal is best effort.
                try {
                    if (a.progressDialog.isShowing()) {
                        a.progressDialog.dismiss();
                    }
                } catch (Exception ignored) {
                }
            }
            default -> {
                // update the header again while profile name or thumbnail is still missing
                MessageActivity a = activity;
                // The header is refreshed only while the name or the thumbnail is still null and
                // the activity is not finishing.
                if (a.profileName == null || a.profileThumb == null) {
                    if (!a.isFinishing()) a.updateProfileHeader();
                }
            }
        }
    }
}
