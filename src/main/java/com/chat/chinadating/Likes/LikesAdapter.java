/*
 * RecyclerView adapter that shows each LikesResult as a row with the like's relative time, a name,
 * an avatar and two click targets. Each result's name maps to a counter value assigned the first
 * time it is seen, which keeps row IDs stable. Names come from the host activity's user cache
 * before the stored fields, and avatars load through the activity's Glide manager. onViewRecycled
 * clears image requests and listeners and sets a recycled flag that the next bind resets.
 */
package com.chat.chinadating.Likes;

import binding.NopeItemViews;

import com.google.firebase.Timestamp;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.likes.LikesClickListener;
import app.likes.LikesResult;
import app.likes.LikesViewHolder;

import refs.ActivityRef;

import storage.UserData;

import util.CacheUtils;

import com.chat.chinadating.R;
import com.chat.chinadating.java.Circle;
import com.chat.chinadating.java.RelativeTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;


public final class LikesAdapter extends RecyclerView.Adapter {

    // Stable item IDs keyed by document ID.
    public final HashMap<String, Long> stableIds = new HashMap<>();
    /**
     * This counter only grows, so an ID is never handed to a second name.
     */
    public long nextStableId = 0;

    /**
     * The list is held by reference, so whoever changes it must also notify the adapter.
     */
    public final List<LikesResult> items;
    public final ActivityRef host;

    public LikesAdapter(ArrayList<LikesResult> items, ActivityRef host) {
        this.items = items;
        this.host = host;
        // With stable IDs on, getItemId must return the same value for the same item every time it
        // is asked.
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The name field is the key, so two results with the same name share one ID.
        String id = items.get(position).name;
        Long stable = stableIds.get(id);
        if (stable == null) {
            // Example: the first three distinct names get 0, 1 and 2, and binding the first name
            // again returns 0.
            stable = nextStableId++;
            stableIds.put(id, stable);
        }
        return stable;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final LikesViewHolder h = (LikesViewHolder) holder;
        final List<LikesResult> list = items;
        // A position past the current list leaves the holder unchanged instead of throwing.
        if (position >= list.size()) return;

        final LikesResult likesResult = list.get(position);

        // Clearing both flags marks the holder as bound again after onViewRecycled set recycled.
        h.recycled = false;
        h.released = false;
        h.itemView.setVisibility(View.VISIBLE);
        h.itemView.setTag(likesResult.name);

        final NopeItemViews b = h.itemBinding;
        final LikesClass data = likesResult.likesClass;

        // Relative time of the like, "N/A" when it is missing or unreadable.
        if (!h.recycled) {
            final Timestamp ts = data.getLikes_on();
            if (ts != null) {
                // setReferenceTime receives epoch milliseconds; an exception from it or from
                // toDate falls back to the N/A text.
                try {
                    b.timeView.setReferenceTime(ts.toDate().getTime());
                } catch (Exception e) {
                    b.timeView.setText("N/A");
                }
            } else {
                b.timeView.setText("N/A");
            }
        }

        // name: prefer the cached user data, fall back to stored likes_nm field,
        // then a localized placeholder for the case both are absent/empty.
        final LikesActivity hostActivity = (LikesActivity) h.listener.activity;
        final UserData cachedUser = hostActivity.repository.cacheManager.getUserData(likesResult.name);
        String name = cachedUser != null
                ? cachedUser.name
                : null;
        if (TextUtils.isEmpty(name)) {
            name = data.getLikes_nm();
        }
        if (TextUtils.isEmpty(name)) {
            name = h.context.getString(2131887043);
        }
        b.nameView.setText(name);

        String imageUrl = data.getLikes_im();
        if (b.avatar != null) {
            final LikesActivity hostActivity2 = (LikesActivity) h.listener.activity;
            // When isAlive reports false the avatar is not touched and keeps whatever image it
            // already had.
            if (hostActivity2.isAlive()) {
                if (imageUrl == null || imageUrl.isEmpty()) {
                    b.avatar.setImageResource(2131231076);
                } else {
                    // A value that does not start with http is treated as a user key: the cached
                    // user's thumb is used, or null if that user is not cached.
                    if (!imageUrl.startsWith("http")) {
                        final UserData userData = hostActivity2.repository.cacheManager.getUserData(imageUrl);
                        imageUrl = userData != null ? userData.thumb : null;
                    }
                    // Only http URLs go to Glide, with the default drawable as both placeholder
                    // and error image; anything else shows that drawable directly.
                    if (imageUrl != null && imageUrl.startsWith("http")) {
                        ((RequestBuilder) ((RequestBuilder) hostActivity2.glideManager.load(imageUrl)
                                .apply(LikesActivity.requestOptions)
                                .placeholder(2131231076))
                                .error(2131231076))
                                .into(b.avatar);
                    } else {
                        b.avatar.setImageResource(2131231076);
                    }
                }
            }
        }

        // New listeners are made on every bind with the row's name. The last argument is 0 for the
        // whole row and 1 for the action view, so one listener class serves both.
        final LikesClickListener likesClickListener = new LikesClickListener(h, likesResult.name, 0);
        b.rootLayout.setOnClickListener(likesClickListener);

        final LikesClickListener likesClickListener2 = new LikesClickListener(h, likesResult.name, 1);
        b.actionView.setOnClickListener(likesClickListener2);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        // Each required child is looked up in turn, and limitReachedIds tracks the ID being
        // checked so the exception names the first view that is missing.
        View inflate = CacheUtils.inflate(parent, 2131492964, parent, false);

        int limitReachedIds = R.id.limitReachedIds;
        Circle imageDisplay = (Circle) ViewBindings.findChildViewById(inflate, R.id.limitReachedIds);
        if (imageDisplay != null) {
            // The inflated root is itself the container and is passed to the binding in two
            // places.
            LinearLayout main_container = (LinearLayout) inflate;
            limitReachedIds = R.id.main_container;
            RelativeTime root = (RelativeTime) ViewBindings.findChildViewById(inflate, R.id.main_container);
            if (root != null) {
                limitReachedIds = R.id.message;
                TextView remainingCount = (TextView) ViewBindings.findChildViewById(inflate, R.id.message);
                if (remainingCount != null) {
                    limitReachedIds = R.id.nametext;
                    TextView title = (TextView) ViewBindings.findChildViewById(inflate, R.id.nametext);
                    if (title != null) {
                        NopeItemViews b = new NopeItemViews(
                                main_container,
                                imageDisplay,
                                main_container,
                                root,
                                remainingCount,
                                title
                        );
                        final ActivityRef holder = this.host;
                        return new LikesViewHolder(b, holder);
                    }
                }
            }
        }
        // This is reached when any of the child lookups returned null.
        throw new NullPointerException(
                "Missing required view with ID: " +
                        inflate.getResources().getResourceName(limitReachedIds)
        );
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        LikesViewHolder l = (LikesViewHolder) holder;
        final NopeItemViews b = l.itemBinding;
        // A holder that is already recycled is skipped, so the cleanup runs at most once per bind.
        if (l.recycled) {
            return;
        }

        l.recycled = true;
        l.released = false;

        // Exceptions from the cleanup are swallowed, so recycling never throws.
        try {
            ActivityRef listener = l.listener;
            Circle avatar = b.avatar;
            if (avatar != null) {
                // Clearing the Glide request keeps a pending load from filling this view after it
                // starts showing another row.
                RequestManager pool = ((LikesActivity) listener.activity).glideManager;
                if (pool != null) {
                    pool.clear(avatar);
                }
            }
            b.avatar.setImageDrawable(null);
            b.avatar.setTag(null);
            b.rootLayout.setOnClickListener(null);
            b.actionView.setOnClickListener(null);
        } catch (Exception ignored) {
        }
    }
}
