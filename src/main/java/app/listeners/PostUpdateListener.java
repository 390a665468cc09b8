/*
 * Reacts to a successful Firestore result in one of two ways, fixed by which constructor was used.
 * The post form reads a text field from the post snapshot and opens an edit dialog whose Update
 * button goes to DialogClickHandler2. The user form ignores its argument and deletes the cover,
 * image and thumb fields, plus eight indexed cover fields when the flag is false, reporting the
 * result to PhotoDeleteSuccessListener or HolderFailureListener.
 */
package app.listeners;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * An {@link com.google.android.gms.tasks.OnSuccessListener} that opens an editor for a text field
 * of a post, or clears the photo fields of a user document.
 */
public final class PostUpdateListener implements OnSuccessListener {
    /**
     * 0 from the post constructor and 1 from the user one; any value other than 0 takes the photo
     * branch.
     */
    public final int kind;
    /**
     * The post viewholder for kind 0, the account screen for kind 1.
     */
    public final RecyclerView.ViewHolder owner;
    /**
     * Field name for kind 0; the DocumentReference to update for kind 1.
     */
    public final Object source;
    /**
     * Dialog title for kind 0; the list of extra photos for kind 1.
     */
    public final Object title;
    /**
     * For kind 0, true limits the editor to five lines with a scrollbar; for kind 1, true skips
     * deleting the indexed cover fields.
     */
    public final boolean multiline;

    public PostUpdateListener(PostViewHolder viewHolder, String field, String title, boolean multiline) {
        kind = 0;
        owner = viewHolder;
        source = field;
        this.title = title;
        this.multiline = multiline;
    }

    /**
     * checkedId is stored as multiline and extraPhotos as title, and both are passed on to
     * PhotoDeleteSuccessListener.
     */
    public PostUpdateListener(UserViewHolder activity, boolean checkedId, DocumentReference doc, ArrayList<String> extraPhotos) {
        kind = 1;
        owner = activity;
        multiline = checkedId;
        source = doc;
        title = extraPhotos;
    }

    @Override
    public void onSuccess(Object documentSnapshot) {
        switch (kind) {
            case 0:
                DocumentSnapshot snapshot = (DocumentSnapshot) documentSnapshot;
                PostViewHolder viewHolder = (PostViewHolder) owner;
                // Nothing is shown while the holder is busy.
                if (viewHolder.busy) return;
                if (!snapshot.exists()) {
                    Toast.makeText(viewHolder.context, "Post is removed or deleted", Toast.LENGTH_SHORT).show();
                    return;
                }
                String field = (String) source;
                String value = snapshot.getString(field);
                // An absent field opens the editor empty rather than with null text.
                if (value == null) {
                    value = "";
                }
                EditText input = new EditText(viewHolder.context);
                input.setText(value);
                input.setSelectAllOnFocus(true);
                if (multiline) {
                    input.setMaxLines(5);
                    input.setVerticalScrollBarEnabled(true);
                }
                // DialogClickHandler2 with kind 1 receives the holder, the field name and the
                // input view.
                new AlertDialog.Builder(viewHolder.context)
                        .setTitle((String) title)
                        .setView(input)
                        .setPositiveButton("Update", new DialogClickHandler2(viewHolder, field, input, 1))
                        .setNegativeButton("Cancel", null)
                        .show();
                break;

            default:
                UserViewHolder activity = (UserViewHolder) owner;

                // FieldValue.delete removes each listed key from the document, all within a single
                // update call.
                Map<String, Object> photoFields = new HashMap<>();
                photoFields.put("user_cover", FieldValue.delete());
                photoFields.put("user_image", FieldValue.delete());
                photoFields.put("user_thumb", FieldValue.delete());
                if (!multiline) {
                    // Indices 1 through 8 add eight more keys via appendIndex, making eleven
                    // deletions in all.
                    for (int idx = 1; idx < 9; idx++) {
                        photoFields.put(util.CacheUtils.appendIndex(idx, "user_cover"), FieldValue.delete());
                    }
                }

                ((DocumentReference) this.source).update(photoFields)
                        .addOnSuccessListener(new PhotoDeleteSuccessListener(activity, (ArrayList<String>) title, multiline))
                        .addOnFailureListener(new HolderFailureListener(activity, 6));
                break;
        }
    }
}
