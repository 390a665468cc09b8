/*
 * Builds and shows the edit dialog for one field of a post row once onResult receives the field's
 * current value. The constructor fixes the row holder, the field name, a fallback value and
 * whether the field is the image. onResult checks the holder's locked flag first. A confirmed
 * choice goes to DeleteImageClickListener or EditPostClickListener, and each receives the same
 * holder.
 */
package results;

import android.app.AlertDialog;
import android.widget.EditText;

import com.chat.chinadating.Posts.DeleteImageClickListener;
import com.chat.chinadating.Posts.EditPostClickListener;
import com.chat.chinadating.Posts.PostViewHolder;

/**
 * A user-post row's field edit: gets the field's current value from posts/{id} and opens the dialog that
 * edits it (text fields) or removes it (the image).
 */
public final class StringCallback {
    public final PostViewHolder holder;
    public final String field;
    public final String value;
    public final boolean isImage;

    public StringCallback(PostViewHolder holder, String field, String value, boolean isImage) {
        this.holder = holder;
        this.field = field;
        this.value = value;
        this.isImage = isImage;
    }

    public final void onResult(String current) {
        PostViewHolder holder = this.holder;
        // When the holder is locked, no dialog opens and the delivered value is dropped.
        if (holder.locked) return;
        // Underscores become spaces before upper-casing, so the field "about_me" gets the title
        // "ABOUT ME".
        String title = field.replace("_", " ").toUpperCase();
        AlertDialog.Builder builder = new AlertDialog.Builder(holder.context).setTitle(title)
                .setNegativeButton(android.R.string.cancel, null);
        if (isImage) {
            builder.setPositiveButton(android.R.string.ok, new DeleteImageClickListener(holder));
        } else {
            EditText input = new EditText(holder.context);
            // A null current value falls back to the value given at construction, so the box is
            // never left blank because of a failed read.
            input.setText(current != null ? current : value);
            builder.setView(input).setPositiveButton(android.R.string.ok, new EditPostClickListener(holder, field, input));
        }
        builder.show();
    }
}
