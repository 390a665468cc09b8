/*
 * Binds nope items to rows of a RecyclerView list, each row showing an avatar, a name, a relative
 * time and a discard action. Rows are inflated from item_cookie_passport and wrapped in a
 * NopeViewHolder. Binding reads the item's NopesClass data and fills gaps from the cache manager,
 * reached through the host NopesActivity, which also supplies the Glide RequestManager. Stable ids
 * come from user ids, and recycling clears Glide requests and click listeners so a reused row does
 * not show or act on a previous user.
 */
package com.chat.chinadating.Nopes;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import binding.NopeItemViews;

import app.ui.DelegatingCallback;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.chat.chinadating.R;
import com.chat.chinadating.java.Circle;
import com.chat.chinadating.java.RelativeTime;

import androidx.viewbinding.ViewBindings;

import items.NopeClickListener;
import items.NopeItem;
import items.NopeViewHolder;

import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import storage.UserData;

import com.google.firebase.Timestamp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class NopesAdapter extends RecyclerView.Adapter {

    public final DelegatingCallback host;
    public final List items;
    /**
     * Maps each user id to the stable id it was given the first time it was seen.
     */
    public final HashMap stableIds;
    /**
     * The next stable id to hand out; it only grows.
     */
    public long nextStableId;

    public NopesAdapter(ArrayList items, DelegatingCallback host) {
        this.stableIds = new HashMap();
        this.nextStableId = 0L;
        this.items = items;
        this.host = host;
        setHasStableIds(true);
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final long getItemId(int position) {
        NopeItem item = (NopeItem) items.get(position);
        String userId = item.userId;

        // Ids are handed out on first request: items for users A then B get 0 and 1, and A keeps 0
        // after it moves. Ids of removed users stay in the map and are never reused.
        Long id = (Long) stableIds.get(userId);
        if (id == null) {
            id = nextStableId++;
            stableIds.put(userId, id);
        }

        return id;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder rawHolder, int position) {
        NopeViewHolder holder = (NopeViewHolder) rawHolder;

        List items = this.items;
        // Positions past the end of the list are ignored instead of throwing.
        if (position >= items.size()) {
            return;
        }

        NopeItem item = (NopeItem) items.get(position);

        holder.bound = false;
        holder.loading = false;

        View itemView = holder.itemView;
        itemView.setVisibility(View.VISIBLE);
        // The row is tagged with its user id.
        itemView.setTag(item.userId);

        boolean boundFlag = holder.bound;
        NopeItemViews views = holder.views;
        NopesClass nopeData = item.nope;

        // bound was cleared just above, so the time view is refreshed on every bind.
        if (!boundFlag) {
            Timestamp commonData = nopeData.getUser_noped();
            boolean validTime = false;

            if (commonData != null) {
                try {
                    java.util.Date referenceVal = commonData.toDate();
                    long referenceTime = referenceVal.getTime();
                    views.timeView.setReferenceTime( referenceTime );
                    validTime = true;
                } catch (Exception ignored) {}
            }

            // A missing time, or one that fails to convert, shows N/A.
            if (validTime == false) {
                views.timeView.setText("N/A");
            }
        }

        DelegatingCallback callback = holder.callback;
        NopesActivity safeReference = (NopesActivity) callback.target;
        NopesRepository repository = safeReference.repository;
        NopesCacheManager cacheManager = repository.cache;

        // The name comes from cached user data first, then from the nope record, then from the
        // generic unknown string.
        UserData cachedInfo = cacheManager.getUserData( item.userId );
        String name = null;

        if (cachedInfo != null) {
            name = cachedInfo.name;
        }

        if ( TextUtils.isEmpty(name) ) {
              name = nopeData.getUser_name();
        }
        if ( TextUtils.isEmpty(name) ) {
              name = holder.context.getString(R.string.str_unknown);
        }

        views.nameView.setText(name);

        // Without a thumbnail, the user id is used instead and resolved through the cache below.
        String imageUrl = nopeData.getUser_thumb();
        if (imageUrl == null) {
              imageUrl = item.userId;
        }

        NopesActivity hostActivity = (NopesActivity) callback.target;
        String finalUrl = imageUrl;
        Circle avatarView = views.avatar;

        if (avatarView != null) {
              if (hostActivity.isActive() == false) {
                    // skip image loading if activity isnt active
              }
              else if (finalUrl != null == false || finalUrl.isEmpty() == true) {
                    avatarView.setImageResource(R.drawable.ic_cookie_passport); // load default photo
              }
              else {
                  String resolvedUrl = finalUrl;
                  // A value that does not start with http is treated as a user id and replaced
                  // with the thumbnail from cached user data. For example, a null user_thumb for
                  // user u1 becomes u1, then u1's cached thumb, which is loaded only if it is an
                  // http URL.
                  if (finalUrl.startsWith("http") == false) {
                        NopesRepository safeRepo = hostActivity.repository;
                        NopesCacheManager safeCache = safeRepo.cache;
                        UserData data = safeCache.getUserData(finalUrl);

                        resolvedUrl = null;
                        if (data != null) {
                              resolvedUrl = data.thumb;
                        }
                  }

                  // Only http values are loaded through Glide, with the default image as both
                  // placeholder and error image; anything else, including a user with no cache
                  // entry, gets the default image directly.
                  if (resolvedUrl != null && resolvedUrl.startsWith("http")) {
                        RequestBuilder requestBuilder = (RequestBuilder) hostActivity.requestManager.load(resolvedUrl).apply( NopesActivity.defaultImageOptions );

                        RequestBuilder placeholderBuilder = (RequestBuilder) requestBuilder.placeholder( R.drawable.ic_cookie_passport );
                        RequestBuilder errorBuilder = (RequestBuilder) placeholderBuilder.error( R.drawable.ic_cookie_passport );

                        errorBuilder.into(avatarView);
                  } else {
                        avatarView.setImageResource(R.drawable.ic_cookie_passport); // load def img
                  }
              }
        }

        LinearLayout leftBtn = views.rootLayout;
        // Kind 0 handles taps on the whole row and kind 1 handles taps on the discard text; both
        // carry the user id.
        NopeClickListener leftListener = new NopeClickListener(holder, item.userId, 0);
        leftBtn.setOnClickListener( leftListener );

        TextView rightBtn = views.actionView;
        NopeClickListener rightListener = new NopeClickListener(holder, item.userId, 1);
        rightBtn.setOnClickListener( rightListener );
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rawView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cookie_passport, parent, false);

        // id of the view to report if one of them is missing
        int missingId = R.id.ivAvatar;
        // The views are looked up in turn, and missingId is set before each lookup so the
        // exception names the first view that is not found.
        Circle ivAvatar = (Circle) ViewBindings.findChildViewById(rawView, R.id.ivAvatar);

        if (ivAvatar != null) {
            LinearLayout root = (LinearLayout) rawView;

            missingId = R.id.tvTime;
            RelativeTime tvTimeCasted = (RelativeTime) ViewBindings.findChildViewById(rawView, R.id.tvTime);

            if (tvTimeCasted != null) {
                missingId = R.id.tvUserName;
                TextView userNameView = (TextView) ViewBindings.findChildViewById(rawView, R.id.tvUserName);

                if (userNameView != null) {
                    missingId = R.id.tvDiscard;
                    TextView btnDiscard = (TextView) ViewBindings.findChildViewById(rawView, R.id.tvDiscard);

                    if (btnDiscard != null) {
                        // The root LinearLayout fills both the first and the third slots.
                        NopeItemViews viewRefs = new NopeItemViews(
                            root,
                              ivAvatar,
                              root,
                              tvTimeCasted,
                              userNameView,
                              btnDiscard
                          );

                          return new NopeViewHolder(viewRefs, this.host);
                    }
                }
            }
        }

        // This is reached only when a lookup returned null; the message gives the resource name of
        // that view.
        String message = "Missing required view with ID: ".concat(rawView.getResources().getResourceName(missingId));
        throw new NullPointerException(message);
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        NopeViewHolder holder = (NopeViewHolder) viewHolder;
        NopeItemViews views = holder.views;
        // Cleanup runs once per bind: bound is set here, so a second recycle without a new bind
        // skips it.
        if (holder.bound == false) {
            holder.bound = true;
            holder.loading = false;

            // Errors during cleanup are swallowed so that recycling continues.
            try {
                DelegatingCallback callback = holder.callback;
                Circle avatarView = views.avatar;

                if (avatarView != null) {
                    NopesActivity safeReference = (NopesActivity) callback.target;
                    RequestManager requestManager = safeReference.requestManager;
                    if (requestManager != null) {
                        // Clearing the Glide request stops a pending load from landing on the
                        // reused avatar.
                        requestManager.clear(avatarView);
                    }
                }

                avatarView.setImageDrawable(null);
                avatarView.setTag(null);

                LinearLayout leftBtn = views.rootLayout;
                leftBtn.setOnClickListener(null);

                TextView rightBtn = views.actionView;
                rightBtn.setOnClickListener(null);

            } catch (Exception ignored) {}
        }

        // The row's own Glide request is cleared on every recycle, through the adapter's host
        // rather than the holder's callback.
        DelegatingCallback callback = this.host;
        View itemView = holder.itemView;

        if (itemView != null) {
            NopesActivity safeReference = (NopesActivity) callback.target;
            RequestManager requestManager = safeReference.requestManager;
            if (requestManager != null) {
                requestManager.clear(itemView);
            }
        }
    }
}
