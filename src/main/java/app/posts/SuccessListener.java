package app.posts;

import android.text.TextUtils;

import com.chat.chinadating.Posts.PostViewHolder;

/** A user-post row's author lookup: puts the author's name on the row if it still shows the same post. */
public final class SuccessListener {
    public final PostViewHolder holder;
    public final String postId;

    public SuccessListener(PostViewHolder holder, String postId) {
        this.holder = holder;
        this.postId = postId;
    }

    public final void applyAuthor(String name, boolean missing) {
        PostViewHolder holder = this.holder;
        if (holder.locked || postId == null || !postId.equals(holder.postId)) return;
        holder.binding.userName.setText(TextUtils.isEmpty(name) ? holder.context.getString(2131887043) : name);
    }
}
