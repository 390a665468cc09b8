package actions;

import android.content.Context;
import android.widget.Toast;

import app.delete.callbacks.BulkDeleteItemListener;

import com.chat.chinadating.Delete.BulkDeleteActivity;

// R8-merged Runnable (tag, target, arg); each area adds the case of its tag
public final class ActionCallback implements Runnable {
    public final int tag;
    public final Object target;
    public final Object arg;

    public ActionCallback(int tag, Object target, Object arg) {
        this.tag = tag;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public final void run() {
        switch (tag) {
            case 29: {
                // MessageAdapter (RangeLoadTask 1): the messages about to show are read ahead from the chat's disk cache
                app.chat.messages.MessageCache cache = (app.chat.messages.MessageCache) target;
                for (Object key : (java.util.List) arg) {
                    Integer position = cache.offsetIndex.get((String) key);
                    if (position != null && position >= 0 && !cache.messagesByKey.containsKey((String) key)) {
                        cache.readEntry(position, (String) key);
                    }
                }
                return;
            }
            case 20: {
                // Bulk delete: refresh the sign-in, then delete category arg
                BulkDeleteActivity activity = (BulkDeleteActivity) target;
                activity.inProgress = true;
                activity.setDeletionInProgress(true);
                activity.refreshIdToken().addOnCompleteListener(new BulkDeleteItemListener(activity, (String) arg, 0));
                return;
            }
            case 8:
            case 16:
            case 27: {
                // A batch of user infos was written (CompleteHandler 8 Nopes, 5 Blocks, 7 Loves): the repository's
                // listener gets the ids that were refreshed
                callbacks.ArgumentHolder listener = tag == 8 ? ((com.chat.chinadating.Nopes.NopesRepository) target).registration
                        : tag == 16 ? ((com.chat.chinadating.Blocks.BlocksRepository) target).pending
                        : ((com.chat.chinadating.Loves.LovesRepository) target).cursorStore;
                if (listener != null) listener.accept(arg);
                return;
            }
            case 19: {
                // Chats tab / admin chat view: the chats read again in the background reach the list (TaskRunnable 28)
                ((app.listeners.CallbackDispatcher) target).dispatch((java.util.ArrayList) arg);
                return;
            }
            case 23: {
                // The search result row (app.tasks.UserViewHolder): a toast of arg unless the row was recycled
                app.tasks.UserViewHolder row = (app.tasks.UserViewHolder) target;
                if (!row.recycled.get()) Toast.makeText(row.context, (String) arg, Toast.LENGTH_SHORT).show();
                return;
            }
            case 18: {
                // Chats tab: show an error text
                app.chat.ChatListFragment fragment = (app.chat.ChatListFragment) target;
                if (fragment.isActive()) Toast.makeText(fragment.requireContext(), (String) arg, Toast.LENGTH_SHORT).show();
                return;
            }
            case 15:
            case 24:
            case 25:
            case 26:
            case 28:
                // Toast from a background thread of the blocks (15), favorites (24), likes (25), loves (26) and matches (28) screens
                Toast.makeText((Context) target, (String) arg, Toast.LENGTH_SHORT).show();
                return;
            default:
        }
    }
}
