/*
 * Dialog button handler whose mode sets how target, first and second are cast and used. Mode 0
 * edits a reported comment's text, and mode 1 overwrites one field of a post. Mode 2 sets a post's
 * date from a date picker and a time picker. Mode 3 asks the user to confirm a bulk delete of the
 * checked collections. Any other mode clears the language on the profile edit screen. Firestore
 * results go to separate listener objects, and no write is made when input checks fail.
 */
package app.listeners;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import app.chat.handlers.AlertDialogBuilder;
import androidx.appcompat.app.AlertDialog;

import com.chat.chinadating.Delete.BulkDeleteActivity;
import com.chat.chinadating.Profile.ProfileEditActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/* Library code (imports used only by the library code below): out of the build, see README.
import dialog.AlertDialogParams;
*/
import keys.KeyUtils;

public final class DialogClickHandler2 implements DialogInterface.OnClickListener {

    public final int mode;
    /**
     * Cast per mode: ReportedCommentViewHolder (0), PostViewHolder (1, 2), BulkDeleteActivity (3),
     * and ProfileEditActivity otherwise.
     */
    public final Object target;
    /**
     * Holds a comment id (0), a field key (1), a DatePicker (2), checked flags (3) or a label
     * TextView (otherwise).
     */
    public final Object first;
    /**
     * Holds an EditText (0, 1), a TimePicker (2), names parallel to the flags (3) or the language
     * list (otherwise).
     */
    public final Object second;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                ReportedCommentViewHolder holder = (ReportedCommentViewHolder) target;
                EditText input = (EditText) second;
                holder.getClass();
                // Trimmed so whitespace-only input counts as empty.
                String newText = input.getText().toString().trim();
                String commentId = (String) first;
                // Any failed check, including a holder marked deleted or a comment without a post
                // id, shows the same toast.
                if (TextUtils.isEmpty(commentId) || TextUtils.isEmpty(newText) || holder.deleted
                        || holder.reportedComment == null
                        || TextUtils.isEmpty(holder.reportedComment.getComment_post())) {
                    Toast.makeText(holder.context, "Invalid input", Toast.LENGTH_SHORT).show();
                } else {
                    // Only comment_texts of posts/{post}/comments/{commentId} changes; on success
                    // CoverUploadCallback (mode 0) receives newText.
                    holder.firestore.collection("posts").document(holder.reportedComment.getComment_post())
                            .collection("comments").document(commentId)
                            .update("comment_texts", newText)
                            .addOnSuccessListener(new CoverUploadCallback(holder, newText, 0))
                            .addOnFailureListener(new ReportedPostsLoader(holder, 1));
                }
                break;
            case 1:
                PostViewHolder holder1 = (PostViewHolder) target;
                EditText input1 = (EditText) second;
                holder1.getClass();
                String value1 = input1.getText().toString().trim();
                // A busy holder or a missing post id ends the click silently; an empty trimmed
                // value is still written.
                if (!holder1.busy && !TextUtils.isEmpty(holder1.postId)) {
                    String fieldKey = (String) first;
                    holder1.firestore.collection("posts").document(holder1.postId)
                            .update(fieldKey, value1, new Object[0])
                            .addOnSuccessListener(new MultiSuccessListener(holder1, fieldKey, value1, 1, false))
                            .addOnFailureListener(new PostFailureListener(holder1, 4));
                }
                break;
            case 2:
                PostViewHolder holder2 = (PostViewHolder) target;
                DatePicker picker = (DatePicker) first;
                TimePicker timePicker = (TimePicker) second;
                holder2.getClass();
                Calendar calendar = Calendar.getInstance();
                // Starts from the current time, replaces year through minute and zeroes the
                // seconds, while milliseconds keep their current value. DatePicker months are
                // zero-based like Calendar's, so no adjustment is needed.
                calendar.set(
                        picker.getYear(),
                        picker.getMonth(),
                        picker.getDayOfMonth(),
                        timePicker.getCurrentHour().intValue(),
                        timePicker.getCurrentMinute().intValue(),
                        0
                );
                holder2.updatePostDate(calendar.getTime());
                break;
            case 3:
                List collectionNames = BulkDeleteActivity.CATEGORIES;
                BulkDeleteActivity activity = (BulkDeleteActivity) target;
                activity.getClass();
                ArrayList<String> selected = new ArrayList<>();
                boolean[] checkedItems = (boolean[]) first;
                // Flags and names are parallel by index, so the names array must be at least as
                // long as the flags.
                for (int i = 0; i < checkedItems.length; i++) {
                    if (checkedItems[i]) {
                        selected.add(((String[]) second)[i]);
                    }
                }
                // With nothing checked, no confirmation dialog appears.
                if (!selected.isEmpty()) {
                    // Comma-separated list of the chosen collections for the confirmation text
                    StringBuilder joined = new StringBuilder();
                    Iterator<String> iterator = selected.iterator();
                    while (iterator.hasNext()) {
                        joined.append(iterator.next());
                        // The separator goes only between items, e.g. [users, posts] gives "users,
                        // posts" with no trailing comma.
                        if (iterator.hasNext()) {
                            joined.append(", ");
                        }
                    }
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                    /* Library code (appcompat, inlined bodies of AlertDialog.Builder.setTitle/setMessage/setIcon): out of the build, see README.
                    AlertDialogParams params = (AlertDialogParams) dialogBuilder.params;
                    params.title = "Confirm Bulk Delete";
                    params.message = KeyUtils.concat("Delete these collections: ", joined.toString(), "?");
                    */
                    dialogBuilder.setTitle("Confirm Bulk Delete");
                    dialogBuilder.setMessage(KeyUtils.concat("Delete these collections: ", joined.toString(), "?"));
                    // Only the positive button acts, passing the selected names to
                    // DialogClickListener (mode 3); the negative one has no listener and just
                    // closes the dialog.
                    dialogBuilder.setPositiveButton(2131886201, new DialogClickListener(3, activity, selected));
                    dialogBuilder.setNegativeButton(2131886221, null);
                    dialogBuilder.show();
                }
                break;
            default:
                int layoutRes = ProfileEditActivity.defaultMode;
                ProfileEditActivity activity1 = (ProfileEditActivity) target;
                TextView label = (TextView) first;
                ArrayList<String> languages = (ArrayList<String>) second;

                activity1.getClass();
                // Resets the label to a fixed string resource and calls removeField for
                // user_language.
                label.setText(2131886912);
                activity1.removeField("user_language");
                // The list is emptied before it goes back to listPool, so the pool receives it
                // empty.
                languages.clear();
                activity1.listPool.release(languages);
                break;
        }
    }

    public DialogClickHandler2(Object target, Object first, Object second, int mode) {
        this.mode = mode;
        this.target = target;
        this.first = first;
        this.second = second;
    }
}
