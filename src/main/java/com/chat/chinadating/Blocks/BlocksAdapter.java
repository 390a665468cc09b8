/*
 * Shows the blocked users in a RecyclerView. Each row's stable id is tied to the item's id string.
 * Rows are created by inflating a layout and looking up its avatar and two text views. Binding
 * fills the name and avatar from the cache's user data, falling back to the block's stored fields.
 * Recycling undoes the binding by cancelling image loads and dropping click listeners, and the
 * holder's recycled flag limits that cleanup to once per bind.
 */
package com.chat.chinadating.Blocks;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chat.chinadating.java.Circle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import H1.ActivityBinding;
import refs.ActivityRef;
import app.blocks.BlockItem;
import app.blocks.BlockViewHolder;
import util.CacheUtils;
import j1.ItemClickListener;
import android.widget.ImageView;
import storage.UserData;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

public final class BlocksAdapter extends RecyclerView.Adapter {

    public final List<BlockItem> items;
    public final ActivityRef activityRef;
    // ★ Так id не переезжают от position
    public final HashMap<String, Long> idByKey = new HashMap<>();
    /**
     * Next id to hand out; ids only grow and are never reused.
     */
    public long nextId = 0L;

    public BlocksAdapter(ArrayList<BlockItem> arrayList, ActivityRef ref) {
        this.items = arrayList; this.activityRef = ref;
        setHasStableIds(true);
    }
    @Override public int getItemCount() { return items.size(); }
    /**
     * An id is assigned the first time a key is seen and kept afterwards. With [a, b], a gets 0
     * and b gets 1; after a is removed, b at position 0 still returns 1. Items with the same id
     * string share one id.
     */
    @Override public long getItemId(int pos) {
        String key = items.get(pos).id;
        Long id = idByKey.get(key);
        if (id == null) {
            id = nextId++;
            idByKey.put(key, id);
        }
        return id;
    }
    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = CacheUtils.inflate(parent, 2131492913, parent, false);
        // Id of the child view checked last, reported if it is missing
        int missingId = 2131296703;
        Circle avatar = (Circle) ViewBindings.findChildViewById(view, 2131296703);
        if (avatar != null) {
            // The root layout serves as both the binding's root and its clickable container.
            LinearLayout container = (LinearLayout) view;
            missingId = 2131297308;
            TextView firstText = (TextView) ViewBindings.findChildViewById(view, 2131297308);
            if (firstText != null) {
                missingId = 2131297366;
                TextView secondText = (TextView) ViewBindings.findChildViewById(view, 2131297366);
                if (secondText != null) {
                    ActivityBinding binding = new ActivityBinding(container, avatar, container, firstText, secondText, 2);
                    ActivityRef ref = this.activityRef;
                    return new BlockViewHolder(binding, ref);
                }
            }
        }
        String message = "Missing required view with ID: ".concat(view.getResources().getResourceName(missingId));
        throw new NullPointerException(message);
    }
    @Override public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        BlockViewHolder holder = (BlockViewHolder) vh;
        List list = this.items;
        // Positions past the end of the list are left unbound.
        if (position < list.size()) {
            BlockItem item = (BlockItem) list.get(position);
            // Clearing the flags lets onViewRecycled clean this holder up again.
            holder.recycled = false;
            holder.loaded = false;
            View itemView = holder.itemView;
            itemView.setVisibility(View.VISIBLE);
            itemView.setTag(item.id);
            ActivityRef ref = holder.activityRef;
            BlocksCacheManager cache = ((BlocksActivity) ref.activity).repository.cache;
            String userId = item.id;
            UserData userData = cache.getUserData(userId);
            String name;
            if (userData != null) {
                name = userData.name;
            } else {
                name = null;
            }
            // The name falls back in order: the cached user's name, then the block's stored user
            // name, then a string resource when both are empty.
            boolean empty = TextUtils.isEmpty(name);
            BlockClass block = item.block;
            if (empty) {
                name = block.getUser_name();
            }
            String shownName = TextUtils.isEmpty(name) ? holder.context.getString(2131887043) : name;
            ActivityBinding binding = holder.binding;
            ((TextView) binding.nameText).setText(shownName);
            String userThumb = block.getUser_thumb();
            // With no stored thumb the user id is used instead, and the lookup below resolves it
            // to that user's cached thumb.
            if (userThumb == null) {
                userThumb = userId;
            }
            ImageView avatar = (Circle) binding.avatar;
            BlocksActivity activity = (BlocksActivity) ref.activity;
            if (avatar != null) {
                // Images are loaded or reset only while the activity is active; otherwise the
                // avatar keeps what it had.
                if (activity.isActive()) {
                    if (userThumb != null && !userThumb.isEmpty()) {
                        // A non-URL thumb is a user id; resolve it through the cache
                        if (!userThumb.startsWith("http")) {
                            UserData thumbData = activity.repository.cache.getUserData(userThumb);
                            userThumb = thumbData != null ? thumbData.thumb : null;
                        }
                        // Only a value starting with http is loaded. A missing or unresolved thumb
                        // shows the default image, which Glide also uses as the placeholder and on
                        // error.
                        if (userThumb != null && userThumb.startsWith("http")) {
                            ((RequestBuilder) ((RequestBuilder) activity.imageLoader.load(userThumb).apply(BlocksActivity.glideOptions)
                                    .placeholder(2131231076)).error(2131231076)).into(avatar);
                        } else {
                            avatar.setImageResource(2131231076);
                        }
                    } else {
                        avatar.setImageResource(2131231076);
                    }
                }
            } else {
                activity.getClass();
            }
            // Kind 0 goes on the whole row and kind 1 on the action text, and both carry the user
            // id.
            ItemClickListener rowListener = new ItemClickListener(holder, userId, 0);
            ((LinearLayout) binding.container).setOnClickListener(rowListener);
            ItemClickListener actionListener = new ItemClickListener(holder, userId, 1);
            ((TextView) binding.actionText).setOnClickListener(actionListener);
        }
    }
    @Override public void onViewRecycled(RecyclerView.ViewHolder vh) {
        BlockViewHolder blockVh = (BlockViewHolder) vh;
        ActivityBinding binding = blockVh.binding;
        // The flag, cleared on bind, keeps this cleanup from repeating until the holder is bound
        // again.
        if (!blockVh.recycled) {
            blockVh.recycled = true;
            blockVh.loaded = false;
            // Exceptions during cleanup are swallowed so recycling still reaches the item-view
            // clear below.
            try {
                ActivityRef holderRef = blockVh.activityRef;
                Circle avatar = (Circle) binding.avatar;
                if (avatar != null) {
                    RequestManager avatarLoader = ((BlocksActivity) holderRef.activity).imageLoader;
                    if (avatarLoader != null) {
                        avatarLoader.clear(avatar);
                    }
                } else {
                    holderRef.getClass();
                }
                avatar.setImageDrawable(null);
                avatar.setTag(null);
                ((LinearLayout) binding.container).setOnClickListener(null);
                ((TextView) binding.actionText).setOnClickListener(null);
            } catch (Exception ignored) {
            }
        }
        ActivityRef ref = this.activityRef;
        View view = blockVh.itemView;
        // The whole item view's Glide request is cleared on every recycle, whatever the flag says.
        if (view != null) {
            Object act = ref.activity;
            BlocksActivity blockAct = (BlocksActivity) act;
            RequestManager imageLoader = blockAct.imageLoader;
            if (imageLoader != null) {
                imageLoader.clear(view);
            }
        } else ref.getClass();
    }
}
