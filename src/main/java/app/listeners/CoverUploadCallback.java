/*
 * Handles the success results of a reported-comment row, chosen by kind. Once the holder is marked
 * deleted, no toasts or dialogs appear for it. Kind 1 opens an edit dialog, and its Save button
 * passes the holder, text and input to DialogClickHandler2 kind 0. Any kind other than 0 and 1
 * clears the deleting flag and runs DispatchCallback 0 with the screen's activity and text.
 */
package app.listeners;

import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.chat.chinadating.Reports.ReportedCommentsActivity;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;

// Success listeners merged by R8 (owner, text, kind) of the reported-comment row: 0 = the comment text was saved,
// 1 = the comment was loaded for editing (opens the edit dialog), 2 = the report was removed (the row leaves the list)
public final class CoverUploadCallback implements OnSuccessListener {
    public final ReportedCommentViewHolder owner;
    public final String text;
    public final int kind;

    public CoverUploadCallback(ReportedCommentViewHolder owner, String text, int kind) {
        this.owner = owner;
        this.text = text;
        this.kind = kind;
    }

    @Override
    public final void onSuccess(Object result) {
        ReportedCommentViewHolder holder = owner;
        switch (kind) {
            case 0:
                // No toast for a row that has already gone away.
                if (!holder.deleted) Toast.makeText(holder.context, "Comment updated", Toast.LENGTH_SHORT).show();
                return;
            case 1: {
                DocumentSnapshot doc = (DocumentSnapshot) result;
                if (holder.deleted) return;
                // The read succeeded but no document exists at that path.
                if (!doc.exists()) {
                    Toast.makeText(holder.context, "Comment not found", Toast.LENGTH_SHORT).show();
                    return;
                }
                EditText input = new EditText(holder.context);
                input.setText(doc.getString("comment_texts"));
                new AlertDialog.Builder(holder.context).setTitle("Edit Comment").setView(input)
                        .setPositiveButton("Save", new DialogClickHandler2(holder, text, input, 0))
                        .setNegativeButton("Cancel", null)
                        .show();
                return;
            }
            default:
                // Clearing deleting first lets the row take clicks again, since DialogButtonClick
                // case 1 opens the profile only while deleting is false.
                holder.deleting = false;
                new DispatchCallback(0, (ReportedCommentsActivity) holder.callback.activity, text).run();
        }
    }
}
