package app.listeners;

import android.content.DialogInterface;

import com.chat.chinadating.Delete.BulkDeleteActivity;

import java.util.LinkedList;
import java.util.List;

// Dialog buttons merged by R8 (kind, owner, extra): 3 = bulk delete confirmed: the selected collections are deleted, three at a time
public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object owner;
    public final Object extra;

    public DialogActionListener(int kind, Object owner, Object extra) {
        this.kind = kind;
        this.owner = owner;
        this.extra = extra;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        BulkDeleteActivity activity = (BulkDeleteActivity) owner;
        List<String> selected = (List<String>) extra;
        activity.inProgress = true;
        activity.setDeletionInProgress(true);
        for (String key : selected) {
            activity.pendingResults.put(key, true);
        }
        activity.refreshIdToken().addOnCompleteListener(task -> activity.processQueue(new LinkedList<>(selected)));
    }
}
