package app.posts;

import android.content.Context;
import android.widget.Toast;

import com.chat.chinadating.Posts.CommentsActivity;

import databinding.CommentItemBinding;
import app.ui.DelegatingCallback;
import w0.e0_2;

public final class CommentViewHolder extends e0_2 {
   public final DelegatingCallback item;
   public String label;
   public final CommentItemBinding binding;
   public boolean loaded = false;
   public final Context context;
   public final String postId;
   public boolean busy = false;

   public CommentViewHolder(CommentItemBinding binding, DelegatingCallback item) {
      super(binding.root);
      this.binding = binding;
      this.item = item;
      this.context = binding.root.getContext();
      CommentsActivity activity = (CommentsActivity)item.target;
      this.postId = activity.postId;
      binding.image.setImageResource(2131231076);
   }

   public final void showToast(String message) {
      try {
         Toast.makeText(this.context, message, 0).show();
      } catch (Exception ignored) {
      }

   }
}
