/*
 * Holds one comment row's view binding together with its context and the current user's id, both
 * read once in the constructor. The avatar starts with a fixed drawable, and toasts are shown
 * without letting any failure escape.
 */
package app.posts;

import android.content.Context;
import android.widget.Toast;

import com.chat.chinadating.Posts.CommentsActivity;

import databinding.CommentItemBinding;
import app.ui.DelegatingCallback;
import androidx.recyclerview.widget.RecyclerView;

public final class CommentViewHolder extends RecyclerView.ViewHolder {
   public final DelegatingCallback item;
   public String label;
   public final CommentItemBinding binding;
   public boolean loaded = false;
   public final Context context;
   public final String userId;
   public boolean busy = false;

   public CommentViewHolder(CommentItemBinding binding, DelegatingCallback item) {
      super(binding.root);
      this.binding = binding;
      this.item = item;
      this.context = binding.root.getContext();
      // item.target must be a CommentsActivity, or this cast throws ClassCastException and no
      // holder is built.
      CommentsActivity activity = (CommentsActivity)item.target;
      this.userId = activity.userId;
      binding.avatar.setImageResource(2131231076);
   }

   public final void showToast(String message) {
      // Any exception while creating or showing the toast is caught and dropped.
      try {
         Toast.makeText(this.context, message, 0).show();
      } catch (Exception ignored) {
      }

   }
}
