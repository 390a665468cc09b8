/*
 * Reacts to a failed Firestore task in one of two ways chosen by kind. Kind 0 follows a failed
 * notification-settings update: unless the activity is destroyed it posts the original update map
 * to its handler with UiTaskRunner code 7, then in every case calls clearCaches with the ArrayMap,
 * the update map and the dialog set. Any other kind attaches new success and failure listeners to
 * the task held in source, built from the fragment, the argument holder and the string in set.
 */
package app.chat.handlers;

import android.util.ArrayMap;

import app.listeners.UiTaskRunner;
import app.matches.tasks.FailureHandler;
import app.matches.tasks.SuccessHandler;
import app.matches.tasks.ChatController;
import callbacks.ArgumentHolder;

import com.chat.chinadating.Settings.NotificationActivity;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;

public final class FailureHandler2 implements OnFailureListener {
    public final Object arg;
    public final int kind;
    public final Object owner;
    public final Serializable set;
    public final Object source;

    @Override
    public final void onFailure(final Exception e) {
        switch (this.kind) {
            case 0: {
                HashSet showDialogs = (HashSet) this.set;
                NotificationActivity activity = (NotificationActivity) this.owner;
                HashMap update = (HashMap) this.source;
                ArrayMap arrayMap = (ArrayMap) this.arg;
                if (!activity.destroyed.get()) {
                    activity.handler.post(new UiTaskRunner(7, activity, update));
                }
                activity.clearCaches(arrayMap, update, showDialogs);
                return;
            }
            default: {
                String[] fieldKeys = ChatController.collectionNames;
                ChatController fragment = (ChatController) this.owner;
                SuccessHandler successHandler = new SuccessHandler(fragment, (ArgumentHolder) this.arg, 1);
                ((Task) this.source).addOnSuccessListener(successHandler)
                        .addOnFailureListener(new FailureHandler(fragment, (String) this.set, 1));
                return;
            }
        }
    }

    /**
     * Argument order differs from field order: set comes second, owner third, source fourth and
     * arg last.
     */
    public FailureHandler2(final int kind, final Serializable set, final Object owner, final Object source, final Object arg) {
        this.kind = kind;
        this.owner = owner;
        this.source = source;
        this.arg = arg;
        this.set = set;
    }
}
