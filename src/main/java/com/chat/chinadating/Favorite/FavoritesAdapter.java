/*
 * Binds a list of FavoritesItem entries to RecyclerView rows showing a relative favorited time, a
 * display name and an avatar loaded with Glide. Stable ids come from each item's label, which also
 * serves as the user id for profile lookups in the activity's FavoritesCacheManager and for the
 * click listeners. onCreateViewHolder resolves the row's child views itself. onViewRecycled undoes
 * what binding set, using the holder's isChecked flag so cleanup runs once per bind.
 */
package com.chat.chinadating.Favorite;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import binding.NopeItemViews;
import storage.UserData;
import app.favorites.FavoriteMenuClickListener;
import app.favorites.FavoriteViewHolder;
import app.favorites.FavoritesItem;
import refs.ActivityRef;
import util.CacheUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.chat.chinadating.java.Circle;
import com.chat.chinadating.java.RelativeTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import androidx.viewbinding.ViewBindings;
import android.widget.ImageView;

import com.google.firebase.Timestamp;



public final class FavoritesAdapter extends RecyclerView.Adapter {

    /**
     * Maps each label to the stable id it was first given; entries are never removed, so a label
     * keeps its id for the adapter's lifetime.
     */
    public final HashMap positions = new HashMap();
    public long nextId = 0;
    /**
     * The caller's list is kept, not copied, so changes to it must be followed by the matching
     * notify calls.
     */
    public final List mData;
    public final ActivityRef holder;

    public FavoritesAdapter(ArrayList arrayList, ActivityRef cb) {
        this.mData = arrayList;
        this.holder = cb;
        // Stable ids must be enabled before an observer is registered, since RecyclerView rejects
        // the change afterwards.
        this.setHasStableIds(true);
    }

    @Override
    public final int getItemCount() {
        return this.mData.size();
    }

    @Override
    public final long getItemId(int position) {
        // Ids are handed out in order of first request: labels "a", "b", then "a" again give 0, 1,
        // 0.
        String stringId = ((FavoritesItem) this.mData.get(position)).label;
        Long id = (Long) this.positions.get(stringId);
        if (id == null) {
            id = nextId++;
            this.positions.put(stringId, id);
        }
        return id.longValue();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FavoriteViewHolder favoriteViewHolder = (FavoriteViewHolder) holder;
        List dataList = this.mData;
        if (position < dataList.size()) {
            FavoritesItem liveLikeItem = (FavoritesItem) dataList.get(position);

            // Clearing isChecked re-arms the one-time cleanup in onViewRecycled for this new bind.
            favoriteViewHolder.isChecked = false;
            favoriteViewHolder.isBusy = false;

            View v = favoriteViewHolder.itemView;
            v.setVisibility(View.VISIBLE);
            v.setTag(liveLikeItem.label);

            if (!favoriteViewHolder.isChecked) {
                Timestamp user_favorited = liveLikeItem.favoritesClass.getUser_favorited();

                if (user_favorited != null) {
                    // A failure converting the timestamp shows "N/A", the same as a missing
                    // timestamp.
                    try {
                        favoriteViewHolder.binding.timeView.setReferenceTime(user_favorited.toDate().getTime());
                    } catch (Exception e) {
                        favoriteViewHolder.binding.timeView.setText("N/A");
                    }
                } else {
                    favoriteViewHolder.binding.timeView.setText("N/A");
                }
            }

            ActivityRef cb = favoriteViewHolder.listener;
            FavoritesCacheManager cache = ((FavoritesActivity) cb.activity).favoritesRepository.cache;
            String userId = liveLikeItem.label;
            UserData data = cache.getUserData(userId);
            // The name falls back from the cached profile to the name stored on the favorite and
            // then to a string resource, with TextUtils.isEmpty treating null and "" alike.
            String name = data != null ? data.name : null;
            if (TextUtils.isEmpty(name)) name = liveLikeItem.favoritesClass.getUser_name();
            if (TextUtils.isEmpty(name)) name = favoriteViewHolder.context.getString(2131887043);
            favoriteViewHolder.binding.nameView.setText(name);

            String url = liveLikeItem.favoritesClass.getUser_thumb();
            ImageView target = favoriteViewHolder.binding.avatar;
            FavoritesActivity activity = (FavoritesActivity) cb.activity;
            // No image is requested unless the avatar view exists and the activity reports its UI
            // as active.
            if (target != null && activity.isUiActive()) {
                if (url == null || url.isEmpty()) {
                    target.setImageResource(2131231076);
                } else {
                    // A non-URL thumb is a user id whose cached thumb URL is used.
                    if (!url.startsWith("http")) {
                        UserData profile = activity.favoritesRepository.cache.getUserData(url);
                        url = profile != null ? profile.thumb : null;
                    }
                    // Only values starting with "http" reach Glide; an unresolved id or a profile
                    // without a thumb gets the default drawable.
                    if (url != null && url.startsWith("http")) {
                        ((RequestBuilder) ((RequestBuilder) activity.glideRequestManager.load(url)
                                .apply(FavoritesActivity.REQUEST_OPTIONS)
                                .placeholder(2131231076))
                                .error(2131231076))
                                .into(target);
                    } else {
                        target.setImageResource(2131231076);
                    }
                }
            }

            // Mode 0 handles a tap on the whole row and mode 1 a tap on the action view, both for
            // this item's user id.
            FavoriteMenuClickListener menuClick = new FavoriteMenuClickListener(favoriteViewHolder, userId, 0);
            favoriteViewHolder.binding.rootLayout.setOnClickListener(menuClick);

            FavoriteMenuClickListener menuClick2 = new FavoriteMenuClickListener(favoriteViewHolder, userId, 1);
            favoriteViewHolder.binding.actionView.setOnClickListener(menuClick2);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = CacheUtils.inflate(parent, 2131492945, parent, false);
        // id follows the lookup in progress, so the exception below names the first child view
        // that was missing.
        int id = 2131296707;
        Circle circle = (Circle) ViewBindings.findChildViewById(view, 2131296707);
        if (circle != null) {
            // The root view is used both as the binding root and as the row layout.
            LinearLayout layout = (LinearLayout) view;
            id = 2131297332;
            RelativeTime time = (RelativeTime) ViewBindings.findChildViewById(view, 2131297332);
            if (time != null) {
                id = 2131297333;
                TextView nameView = (TextView) ViewBindings.findChildViewById(view, 2131297333);
                if (nameView != null) {
                    id = 2131297366;
                    TextView actionView = (TextView) ViewBindings.findChildViewById(view, 2131297366);
                    if (actionView != null) {
                        NopeItemViews views = new NopeItemViews(layout, circle, layout, time, nameView, actionView);
                        return new FavoriteViewHolder(views, this.holder);
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        FavoriteViewHolder favoriteViewHolder = (FavoriteViewHolder) holder;
        // isChecked marks the holder as already cleaned, so repeated recycle calls before the next
        // bind do nothing.
        if (!favoriteViewHolder.isChecked) {
            favoriteViewHolder.isChecked = true;
            favoriteViewHolder.isBusy = false;

            try {
                ActivityRef cb = favoriteViewHolder.listener;
                Circle imageView = favoriteViewHolder.binding.avatar;
                if (imageView != null) {
                    RequestManager requestManager = ((FavoritesActivity) cb.activity).glideRequestManager;
                    if (requestManager != null) {
                        // Clearing the Glide request cancels a pending load, so it cannot land in
                        // a view that now shows another row.
                        requestManager.clear(imageView);
                    }
                }
                imageView.setImageDrawable(null);
                imageView.setTag(null);
                // Dropping the listeners releases the holder and user id captured at bind time.
                favoriteViewHolder.binding.rootLayout.setOnClickListener(null);
                favoriteViewHolder.binding.actionView.setOnClickListener(null);
            } catch (Exception ignored) {}
        }
    }
}
