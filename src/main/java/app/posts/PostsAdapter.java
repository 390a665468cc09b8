/*
 * Feeds a RecyclerView from an AsyncListDiffer of PostsClass and binds each post into a
 * PostViewHolder. Binding reads any cached LikeState from likeCache; attaching subscribes the row
 * to the ActivityRef subject and starts a RefreshTask; detaching disposes those subscriptions;
 * recycling cancels Glide loads and clears the keys. The holder fields postUid, cachedKey,
 * likeState and attached carry state between these steps.
 */
package app.posts;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.collection.LruCache;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.chat.chinadating.Posts.PostsClass;
import com.chat.chinadating.R;

import java.util.Objects;

import bus.ActivityRef;
import layouts.ActivitySettingsBinding;
import likes.LikeCache;
import ui.listeners.AppExecutors;

// The posts feed: one row per post; a row listens to the comment-count events while on screen and fetches its like state
public final class PostsAdapter extends RecyclerView.Adapter<PostViewHolder> {
    /**
     * Posts are the same item when their uids match; contents compare text, image, author name and
     * thumbnail only, so a change in date alone does not rebind a row.
     */
    public static final DiffUtil.ItemCallback<PostsClass> DIFF = new DiffUtil.ItemCallback<PostsClass>() {
        @Override
        public boolean areItemsTheSame(@NonNull PostsClass a, @NonNull PostsClass b) {
            return Objects.equals(a.getPostUid(), b.getPostUid());
        }

        @Override
        public boolean areContentsTheSame(@NonNull PostsClass a, @NonNull PostsClass b) {
            return Objects.equals(a.getPostTexts(), b.getPostTexts()) && Objects.equals(a.getPostImage(), b.getPostImage())
                    && Objects.equals(a.getPostUname(), b.getPostUname()) && Objects.equals(a.getPostUthumb(), b.getPostUthumb());
        }
    };

    public final LikeCache likeCache;
    public final PostsStyle style;
    public final ImageOptions imageOptions;
    public final PostsListener listener;
    public final PostsListener itemListener;
    public final AsyncListDiffer<PostsClass> asyncListDiffer = new AsyncListDiffer<>(this, DIFF);

    public PostsAdapter(LikeCache likeCache, PostsStyle style, ImageOptions imageOptions, PostsListener listener,
                        PostsListener itemListener) {
        this.likeCache = likeCache;
        this.style = style;
        this.imageOptions = imageOptions;
        this.listener = listener;
        this.itemListener = itemListener;
    }

    @Override
    public final int getItemCount() {
        // Count and binding both read the differ's current list, which is swapped in whole when a
        // diff finishes.
        return asyncListDiffer.getCurrentList().size();
    }

    @NonNull
    @Override
    public final PostViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The item layout's root must be a LinearLayout, or this cast throws.
        LinearLayout root = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post, parent, false);
        return new PostViewHolder(ActivitySettingsBinding.bind(root), style, likeCache, itemListener);
    }

    @Override
    public final void onBindViewHolder(@NonNull PostViewHolder holder, int position) {
        PostsClass post = asyncListDiffer.getCurrentList().get(position);
        ActivitySettingsBinding views = holder.views;
        holder.postUid = post.getPostUid();
        holder.cachedKey = post.getPostUid();
        // Null when nothing is cached for this post; the counts then stay blank until a state
        // arrives.
        holder.likeState = (LikeState) ((LruCache) likeCache.states).get(post.getPostUid());
        View[] tagged = {holder.itemView, views.avatar, views.authorName, views.postTime, views.postText,
                views.likeButton, views.commentsButton};
        // Each clickable view carries the post as its tag, so its click handling can find the post
        // without an adapter position.
        for (View view : tagged) view.setTag(post);
        views.authorName.setText(post.getPostUname());
        // -1 is passed when the post has no date.
        views.dateText.setReferenceTime(post.getPostDate() != null ? post.getPostDate().toDate().getTime() : -1L);
        String text = post.getPostTexts();
        views.bodyText.setText(text);
        views.bodyText.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
        // Counts are cleared so a reused row never shows the previous post's numbers;
        // onViewAttachedToWindow redraws them from likeState.
        views.likeCountText.setText(null);
        views.commentCountText.setText(null);
        String thumb = post.getPostUthumb();
        // An empty thumbnail, the placeholder value "thumb", or no imageOptions all fall back to
        // the default drawable.
        if (imageOptions != null && thumb != null && !thumb.isEmpty() && !"thumb".equals(thumb))
            imageOptions.requestManager.load(thumb).into(views.avatar);
        else
            views.avatar.setImageResource(R.drawable.chat_list_fragment_drawable_1);
        String image = post.getPostImage();
        // Likewise, an empty image or the value "image" hides the image view.
        boolean hasImage = imageOptions != null && image != null && !image.isEmpty() && !"image".equals(image);
        views.postImage.setVisibility(hasImage ? View.VISIBLE : View.GONE);
        if (hasImage) imageOptions.requestManager.load(image).into(views.postImage);
    }

    @Override
    public final void onViewAttachedToWindow(@NonNull PostViewHolder holder) {
        holder.attached.set(true);
        // One consumer acts as both filter and subscriber; because detach clears disposables, each
        // time on screen holds exactly one subscription.
        LikeStateConsumer consumer = new LikeStateConsumer(holder, 1);
        holder.disposables.add(ActivityRef.getInstance().subject.filter(consumer).subscribe(consumer));
        LikeState state = holder.likeState;
        if (state != null) holder.bindCounts(state.likeCount, state.liked, state.total);
        // A fresh fetch starts even after a cached state was drawn, keyed by the post bound in
        // onBindViewHolder.
        if (holder.cachedKey != null) AppExecutors.instance.execute(new RefreshTask(holder, holder.cachedKey), 2);
    }

    @Override
    public final void onViewDetachedFromWindow(@NonNull PostViewHolder holder) {
        holder.attached.set(false);
        // Disposing here stops bus events from reaching the row while it is off screen.
        holder.disposables.clear();
    }

    @Override
    public final void onViewRecycled(@NonNull PostViewHolder holder) {
        // Clearing Glide requests stops a late load from landing in a view that now shows another
        // post.
        if (imageOptions != null) {
            imageOptions.requestManager.clear(holder.views.avatar);
            imageOptions.requestManager.clear(holder.views.postImage);
        }
        // The keys are reset so a recycled holder keeps no reference to its old post until it is
        // bound again.
        holder.postUid = null;
        holder.cachedKey = null;
        holder.likeState = null;
    }
}
