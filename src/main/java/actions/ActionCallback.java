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
            case 20: {
                // Bulk delete: refresh the sign-in, then delete category arg
                BulkDeleteActivity activity = (BulkDeleteActivity) target;
                activity.inProgress = true;
                activity.setDeletionInProgress(true);
                activity.refreshIdToken().addOnCompleteListener(new BulkDeleteItemListener(activity, (String) arg, 0));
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
