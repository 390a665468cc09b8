/*
 * Reads the number typed in the admin edit-likes dialog, checks it, and passes the old count and
 * the new number to PostViewHolder.adjustLikes.
 */
package app.listeners;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

// "Update" of the admin edit-likes dialog: sets the post's like count to the number typed
public final class LikesCountUpdateListener implements DialogInterface.OnClickListener {
    public final PostViewHolder holder;
    public final EditText input;
    public final int current;

    public LikesCountUpdateListener(PostViewHolder holder, EditText input, int current) {
        this.holder = holder;
        this.input = input;
        this.current = current;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String text = input.getText().toString().trim();
        // Empty or blank input is rejected before parsing and gets the same toast as bad input.
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(holder.context, "Invalid number", Toast.LENGTH_SHORT).show();
            return;
        }
        // parseInt throws for text such as "abc" or "99999999999" (beyond the int range), and both
        // cases get the same toast. A leading minus sign is accepted, so "-5" parses and reaches
        // adjustLikes.
        try {
            holder.adjustLikes(current, Integer.parseInt(text));
        } catch (NumberFormatException e) {
            Toast.makeText(holder.context, "Invalid number", Toast.LENGTH_SHORT).show();
        }
    }
}
