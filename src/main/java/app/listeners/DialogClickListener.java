/*
 * Dispatches a dialog button click by kind, and each kind casts target and extra to its own types.
 * Kind 0 requests the reported user's profile with a CommentMenuListener, which shows a toast if
 * the lookup fails. Kind 1 stamps a user's online status with the current time. Kind 2 applies a
 * choice picked from the account settings list. Kind 3 refreshes the ID token and runs a bulk
 * delete through a task chain. Any other kind does nothing.
 */
package app.listeners;

import android.content.DialogInterface;

import app.delete.callbacks.BulkDeleteTaskContinuation;
import app.profile.tasks.ProfileRepository;

import com.chat.chinadating.Delete.BulkDeleteActivity;
import com.chat.chinadating.Profile.ProfileEditActivity;
import com.chat.chinadating.Reports.ReportedCommentClass;
import com.chat.chinadating.Settings.AccountSettings;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick; if target or extra does not match the casts of that branch,
     * the click fails with ClassCastException.
     */
    public final int kind;
    public final Object target;
    public final Object extra;

    public DialogClickListener(int kind, Object target, Object extra) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0: {
                ReportedCommentClass item = (ReportedCommentClass) this.extra;
                ReportedCommentViewHolder holder = (ReportedCommentViewHolder) this.target;
                String reportedUid = item.getReport_user();
                // Wrapping the holder lets a failed lookup show a toast on its context, unless the
                // comment was already deleted.
                ProfileRepository.getInstance(holder.context).requestProfile(reportedUid, new CommentMenuListener(holder));
                return;
            }
            case 1: {
                UserViewHolder viewHolder = (UserViewHolder) this.target;
                String userId = (String) this.extra;
                Date now = new Date();
                viewHolder.setOnlineStatus(userId, now);
                return;
            }
            case 2: {
                AccountSettings fragment = (AccountSettings) this.target;
                // which is the index of the tapped row and is used directly into choices; for
                // example, which 2 picks choices[2].
                String newValue = fragment.choices[which];
                String currentValue = (String) this.extra;
                // Picking the value already shown skips both the label update and the save, but
                // the dialog is still dismissed.
                if (!newValue.equals(currentValue)) {
                    fragment.binding.fourthLabel.setText(newValue);
                    fragment.saveField(AccountSettings.PROFILE_KEYS[1], newValue);
                }
                dialog.dismiss();
                return;
            }
            case 3: {
                List emailList = BulkDeleteActivity.CATEGORIES;
                BulkDeleteActivity activity = (BulkDeleteActivity) this.target;
                if (database.AppDatabase.isOnline(activity)) {
                    activity.showToast("No internet connection");
                    return;
                }
                ArrayList files = (ArrayList) (List) this.extra;
                // The token refresh runs first, BulkDeleteTaskContinuation step 2 continues from
                // its result, and CompleteHandler kind 6 receives the file list when the chain
                // completes.
                activity.refreshIdToken()
                        .continueWithTask(new BulkDeleteTaskContinuation(activity, 2))
                        .addOnCompleteListener(new CompleteHandler(6, activity, files));
                return;
            }
            /* Not reached (nothing of the app creates DialogClickListener with another kind; default profile edit languages): out of the build, see README.
            default: {
                ProfileEditActivity activity = (ProfileEditActivity) this.target;
                int flags = ProfileEditActivity.defaultMode;
                ArrayList files = (ArrayList) this.extra;
                files.clear();
                activity.listPool.recycle(files);
                return;
            }
            */
        }
    }

}
