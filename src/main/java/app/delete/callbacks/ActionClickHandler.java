/*
 * Handles clicks for three unrelated screens, with the branch chosen by mode. Mode 0 asks a
 * bulk-delete activity to confirm deleting one category. Mode 1 re-authenticates the current user
 * with a typed password. Any other mode opens an options menu for a comment. The holder, key and
 * extra fields are untyped and are cast according to mode, so callers must pass matching types: a
 * BulkDeleteActivity with two Strings, a DeleteActivity with an EditText and an AlertDialog, or a
 * CommentViewHolder with a String and a CommentsClass. The real work is handed to the listeners
 * built here.
 */
package app.delete.callbacks;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import app.listeners.ActionClickListener;
import app.listeners.PopupMenuItemClick;

import app.chat.handlers.AlertDialogBuilder;


import com.google.firebase.auth.EmailAuthProvider;

import actions.ActionCallback;

import keys.KeyUtils;

import app.posts.CommentViewHolder;

import androidx.appcompat.widget.PopupMenu;

/* Library code (imports used only by the library code below): out of the build, see README.
import dialogs.AlertDialogParams;
*/
import androidx.appcompat.app.AppCompatActivity;

import android.view.Menu;

import android.view.MenuInflater;

import com.chat.chinadating.Delete.BulkDeleteActivity;
import com.chat.chinadating.Delete.DeleteActivity;
import com.chat.chinadating.Posts.CommentsClass;
import com.google.android.gms.common.internal.Preconditions;

import java.util.List;

public final class ActionClickHandler implements View.OnClickListener {

    public final Object holder;
    public final Object key;
    public final Object extra;
    /**
     * Selects the branch in onClick. The first constructor takes it from its argument; the comment
     * constructor fixes it at 2, which reaches the default branch.
     */
    public final int mode;

    public ActionClickHandler(AppCompatActivity actionHolder, Object key, Object extra, int mode) {
        this.mode = mode;
        this.holder = actionHolder;
        this.key = key;
        this.extra = extra;
    }

    @Override
    public final void onClick(View view) {
        Object holder = this.holder;
        Object key = this.key;
        Object extra = this.extra;
        switch (mode) {
            case 0:
                List list = BulkDeleteActivity.CATEGORIES;
                BulkDeleteActivity activity = (BulkDeleteActivity) holder;
                activity.getClass();
                // Built before the checks so it can be handed to the positive button; it carries
                // the category key and runs only if the user confirms.
                ActionCallback actionCallback = new ActionCallback(20, activity, (String) key);
                Boolean pending = (Boolean) activity.pendingResults.get((String) key);
                String number = (String) extra;
                // A TRUE entry in pendingResults means a delete for this key is already running,
                // so no second dialog opens; a missing entry or FALSE lets the click through.
                if (pending != null && pending) {
                    activity.showToast("Deletion already in progress for " + number);
                } else if (activity.activeCount.get() < 3) {
                    // Reached only when fewer than 3 operations are counted as active; at a count
                    // of 3 or more the else branch shows a toast instead.
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                    /* Library code (appcompat, inlined bodies of the AlertDialog.Builder setters): out of the build, see README.
                    AlertDialogParams params = (AlertDialogParams) builder.params;
                    params.title = title;
                    params.message = "Are you sure you want to delete all " + number.toLowerCase() + "? This action cannot be undone.";
                    */
                    String title = KeyUtils.concat("Delete ", number);
                    builder.setTitle(title);
                    // The label is lowercased only in the message, so "Chats" reads "delete all
                    // chats?" there.
                    builder.setMessage("Are you sure you want to delete all " + number.toLowerCase() + "? This action cannot be undone.");
                    // Confirming runs actionCallback through ActionClickListener mode 7; the
                    // negative button has no listener and only closes the dialog.
                    builder.setPositiveButton(2131886300, new ActionClickListener(actionCallback, 7));
                    builder.setNegativeButton(2131886221, null);
                    builder.show();
                } else {
                    activity.showToast("Maximum concurrent operations reached");
                }
                return;
            case 1:
                List list2 = DeleteActivity.CATEGORIES;
                DeleteActivity activity2 = (DeleteActivity) holder;
                activity2.getClass();
                EditText editText = (EditText) key;
                String obj = editText.getText().toString();
                // An empty password marks the field with an error and leaves the dialog open so
                // the user can retry.
                if (obj.isEmpty()) {
                    editText.setError(activity2.getString(2131886363));
                    activity2.showMessage(activity2.getString(2131886363));
                } else {
                    // From here on the dialog is dismissed whichever branch runs, because the
                    // password was non-empty.
                    String str = activity2.currentUser.getEmail();
                    // Without an email on the current user no password credential can be built, so
                    // only a message is shown.
                    if (str == null) {
                        activity2.showMessage(activity2.getString(2131886805));
                    } else {
                        // The password is already known non-empty and the email non-null, so these
                        // checks can only trip on an empty email string.
                        Preconditions.checkNotEmpty(str);
                        Preconditions.checkNotEmpty(obj);
                        com.google.firebase.auth.AuthCredential credentialRequest = EmailAuthProvider.getCredential(str, obj);
                        // Reauthentication finishes asynchronously and its outcome goes to
                        // DeleteCompleteListener mode 2; onClick returns before it completes.
                        activity2.currentUser.reauthenticate(credentialRequest).addOnCompleteListener(new DeleteCompleteListener(activity2, 2));
                    }
                    ((AlertDialog) extra).dismiss();
                }
                return;
            default:
                CommentsClass commentsClass = (CommentsClass) extra;
                String str2 = (String) key;
                CommentViewHolder commentHolder = (CommentViewHolder) holder;
                // While the holder is loaded or busy the click is ignored and no menu is shown.
                if (!commentHolder.loaded && !commentHolder.busy) {
                    try {
                        PopupMenu popupMenu = new PopupMenu(commentHolder.context, view);
                        Menu menu = popupMenu.getMenu();
                        new MenuInflater(commentHolder.context).inflate(2131623942, menu);
                        String commentUser = commentsClass.getCommentUser();
                        String userId = commentHolder.userId;
                        // Own comments get the owner actions, others get the alternative item.
                        boolean own = userId != null && userId.equals(commentUser);
                        // A null userId on the holder counts as not own, so the alternative item
                        // is shown.
                        menu.findItem(2131296922).setVisible(own);
                        menu.findItem(2131296923).setVisible(!own);
                        // Menu choices go to PopupMenuItemClick mode 9 with the holder, the String
                        // key and the comment.
                        popupMenu.setOnMenuItemClickListener(new PopupMenuItemClick(commentHolder, str2, commentsClass, 9));
                        /* Library code (appcompat, inlined body of PopupMenu.show): out of the build, see README.
                        PopupMenuHelper helper = (PopupMenuHelper) popupMenu.helper;
                        if (!helper.isShowing()) {
                            if (helper.anchorView == null) {
                                throw new IllegalStateException("MenuPopupHelper cannot be used without an anchor");
                            }
                            helper.showPopup(0, 0, false, false);
                        }
                        */
                        popupMenu.show();
                    } catch (Exception e) {
                        // Any exception while building or showing the menu, such as findItem
                        // returning null for a missing item, is reduced to this toast.
                        commentHolder.showToast("Unable to show options menu");
                    }
                }
        }
    }

    /**
     * Fixes mode to 2 so onClick takes the default comment-menu branch.
     */
    public ActionClickHandler(CommentViewHolder commentViewHolder, CommentsClass commentsClass, String str) {
        mode = 2;
        holder = commentViewHolder;
        extra = commentsClass;
        key = str;
    }
}
