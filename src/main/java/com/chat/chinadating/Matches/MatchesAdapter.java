/*
 * RecyclerView adapter that shows one row per MatchItem, binding the match time, a display name
 * and an avatar. It wires the row and its action view to PostMenuClickListener with the match key.
 * It inflates the row layout and looks up four child views by resource id, throwing with the
 * missing view's resource name if one is absent. Names and non-URL image values are resolved
 * through the hosting MatchesActivity's view-model cache, and images load through the activity's
 * Glide request manager only while the activity is active. Stable ids come from a per-key counter,
 * so a key keeps its id across data changes.
 */
package com.chat.chinadating.Matches;

import com.google.firebase.Timestamp;
import android.view.LayoutInflater;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.I_2;

import binding.NopeItemViews;

import com.chat.chinadating.java.Circle;
import com.chat.chinadating.java.RelativeTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import storage.UserData;

import app.screens.CircleViewHolder;
import app.screens.MatchItem;
import app.screens.PostMenuClickListener;

public final class MatchesAdapter extends RecyclerView.Adapter {
    /**
     * Maps an item's name key to its stable id. Entries are never removed here, so ids are not
     * reused within this adapter.
     */
    public final HashMap<String, Long> stableIds = new HashMap<>();
    /**
     * Next id to hand out; it only grows.
     */
    public long nextStableId = 0;
    public final List<MatchItem> items;
    public final I_2 host;

    public MatchesAdapter(ArrayList<MatchItem> items, I_2 host) {
        this.items = items;
        this.host = host;
        setHasStableIds(true);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(2131492978, parent, false);
        // Tracks the id currently being checked, so the thrown message names the first view that
        // was not found.
        int missingId = 2131296715;
        Circle circle = (Circle) ViewBindings.findChildViewById(view, 2131296715);
        if (circle != null) {
            LinearLayout layout = (LinearLayout) view;
            missingId = 2131297356;
            RelativeTime time = (RelativeTime) ViewBindings.findChildViewById(view, 2131297356);
            if (time != null) {
                missingId = 2131297357;
                TextView nameView = (TextView) ViewBindings.findChildViewById(view, 2131297357);
                if (nameView != null) {
                    missingId = 2131297366;
                    TextView actionView = (TextView) ViewBindings.findChildViewById(view, 2131297366);
                    if (actionView != null) {
                        NopeItemViews views = new NopeItemViews(layout, circle, layout, time, nameView, actionView);
                        return new CircleViewHolder(views, host);
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        CircleViewHolder holder = (CircleViewHolder) viewHolder;
        List<MatchItem> list = items;
        // Positions past the end of the list bind nothing and leave the holder as it was.
        if (position < list.size()) {
            MatchItem item = list.get(position);
            holder.busy = false;
            holder.highlighted = false;
            View itemView = holder.itemView;
            itemView.setVisibility(View.VISIBLE);
            itemView.setTag(item.name);
            boolean recycled = holder.busy;
            NopeItemViews views = holder.binding;
            MatchesClass match = item.matchClass;
            timeBlock:
            {
                if (!recycled) {
                    Timestamp matchOn = match.getMatch_on();
                    // A missing or unconvertible match time shows N/A instead of a relative time.
                    if (matchOn != null) {
                        try {
                            views.timeView.setReferenceTime(matchOn.toDate().getTime());
                            break timeBlock;
                        } catch (Exception e) {}
                    }
                    views.timeView.setText("N/A");
                }
            }
            I_2 host = holder.lifecycleOwner;
            MatchesCacheManager cache = ((MatchesActivity) host.b).viewModel.cache;
            String key = item.name;
            // A cached profile name takes precedence over the name stored on the match.
            UserData profile = cache.getUser(key);
            String name;
            if (profile != null) {
                name = profile.name;
            } else {
                name = null;
            }
            // An empty cached name falls back to the match's own name, and if that is also empty a
            // string resource is shown.
            if (TextUtils.isEmpty(name)) {
                name = match.getMatch_nm();
            }
            String shown = TextUtils.isEmpty(name) ? holder.context.getString(2131887043) : name;
            views.nameView.setText(shown);
            String imageUrl = match.getMatch_im();
            Circle avatar = views.avatar;
            MatchesActivity activity = (MatchesActivity) host.b;
            if (avatar != null) {
                // While the activity is inactive, the avatar is left unchanged.
                if (activity.isActive()) {
                    if (imageUrl != null && !imageUrl.isEmpty()) {
                        // Values that are not URLs are resolved through the profile cache.
                        if (!imageUrl.startsWith("http")) {
                            UserData imageProfile = activity.viewModel.cache.getUser(imageUrl);
                            // An unknown key, or a profile without a thumbnail, yields null and
                            // therefore the placeholder.
                            imageUrl = imageProfile != null ? imageProfile.thumb : null;
                        }
                        // Example: a stored value that is a profile key, whose cached profile has
                        // an http thumbnail, loads that thumbnail. A key with no cached profile
                        // shows the placeholder resource.
                        if (imageUrl != null && imageUrl.startsWith("http")) {
                            ((com.bumptech.glide.RequestBuilder) ((com.bumptech.glide.RequestBuilder) activity.requestManager.load(imageUrl).apply(MatchesActivity.imageOptions)
                                    .placeholder(2131231076)).error(2131231076)).into(avatar);
                        } else {
                            avatar.setImageResource(2131231076);
                        }
                    } else {
                        avatar.setImageResource(2131231076);
                    }
                }
            }
            // Mode 0 handles taps on the whole row and mode 1 handles taps on the action view,
            // both keyed by the match name.
            views.rootLayout.setOnClickListener(new PostMenuClickListener(holder, key, 0));
            views.actionView.setOnClickListener(new PostMenuClickListener(holder, key, 1));
        }
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        CircleViewHolder holder = (CircleViewHolder) viewHolder;
        NopeItemViews views = holder.binding;
        // busy marks a holder that has already been cleaned up, so a second recycle call does
        // nothing.
        if (!holder.busy) {
            holder.busy = true;
            holder.highlighted = false;
            try {
                I_2 host = holder.lifecycleOwner;
                Circle avatar = views.avatar;
                if (avatar != null) {
                    // Clearing the Glide request keeps a pending load from landing in a reused
                    // view.
                    com.bumptech.glide.RequestManager glide = ((MatchesActivity) host.b).requestManager;
                    if (glide != null) {
                        glide.clear(avatar);
                    }
                }
                // Resetting the drawable and tag and removing the click listeners keeps the reused
                // holder from showing or acting on the old match. Any exception thrown here is
                // swallowed.
                avatar.setImageDrawable(null);
                avatar.setTag(null);
                views.rootLayout.setOnClickListener(null);
                views.actionView.setOnClickListener(null);
            } catch (Exception e) {}
        }
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final long getItemId(int position) {
        // Example: names a, b, a get ids 0, 1, 0 regardless of their positions.
        String id = items.get(position).name;
        Long value = stableIds.get(id);
        if (value == null) {
            value = nextStableId++;
            stableIds.put(id, value);
        }
        return value;
    }
}
