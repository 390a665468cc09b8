/*
 * Handles the popup menu of a post row by acting on its PostViewHolder: the edit and remove-image
 * items call fetchPost with a field name and value, and delete opens a confirmation dialog.
 * Returns true only for the three known items.
 */
package app.posts;

import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;

import app.listeners.ActionClickListener;

import com.chat.chinadating.Posts.PostViewHolder;
import com.chat.chinadating.R;

// The options of one of the user's own posts (menu book_menu): edit the text, remove the image, or delete the post
// once confirmed (ActionClickListener 8)
public final class PostPopupListener implements PopupMenu.OnMenuItemClickListener {
    public final PostViewHolder holder;

    public PostPopupListener(PostViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        // While the holder is locked, every item is ignored and reported as unhandled.
        if (holder.locked) return false;
        int id = item.getItemId();
        if (id == R.id.book_edit_text) {
            holder.fetchPost("post_texts", holder.binding.postText.getText().toString(), false);
            return true;
        }
        if (id == R.id.book_remove_image) {
            // Sets the image field to the literal "image", which PostsAdapter treats as a post
            // without an image.
            holder.fetchPost("post_image", "image", true);
            return true;
        }
        if (id == R.id.book_delete_post) {
            new AlertDialog.Builder(holder.context)
                    .setTitle("Delete Post")
                    .setMessage("Delete this post? This cannot be undone.")
                    .setPositiveButton("DELETE", new ActionClickListener(holder, 8))
                    .setNegativeButton("Cancel", null)
                    .show();
            return true;
        }
        return false;
    }
}
