/*
 * Binds a list of LovesResult items to RecyclerView rows, each showing the time of the like, a
 * display name and an avatar, plus two click targets. Names and thumbnails come first from the
 * activity's user cache, then from the LovesClass fields, then from a fallback. Stable ids are
 * handed out per item name on first request and kept in a map, so a name keeps its id for the life
 * of the adapter. Avatars load through the activity's Glide request manager, and onViewRecycled
 * clears those loads and the click listeners before a holder is reused.
 */
package com.chat.chinadating.Loves;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import binding.NopeItemViews;

import com.chat.chinadating.java.Circle;
import com.chat.chinadating.java.RelativeTime;

import com.google.firebase.Timestamp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.loves.LovesClickListener;
import app.loves.LovesResult;
import app.loves.LovesViewHolder;

import androidx.recyclerview.widget.RecyclerView;

import refs.ActivityRef;

import storage.UserData;
import util.CacheUtils;


import views.ViewFinder;
import androidx.viewbinding.ViewBindings;

public final class LovesAdapter extends RecyclerView.Adapter {
    /**
     * Passed to every holder made in onCreateViewHolder and used again in onViewRecycled; its
     * activity is cast to LovesActivity to reach the Glide request manager.
     */
    public final ActivityRef activityHolder;
    /**
     * Holds the same list object the constructor received, so changes the caller makes to that
     * list are seen here.
     */
    public final List<LovesResult> items;
    /**
     * Maps each item name to the id it was given; nothing in this class removes entries, so the
     * map grows with every distinct name shown.
     */
    public final HashMap<String, Long> stableIds = new HashMap<>();
    /**
     * Next id to hand out; starts at 0 and rises by one for each new name.
     */
    public long nextStableId = 0;

    public LovesAdapter(ArrayList arrayList, ActivityRef activityRef) {
        this.items = arrayList;
        this.activityHolder = activityRef;
        // Stable ids let RecyclerView match rows to items across notify calls, which needs
        // getItemId to return the same id for the same item each time.
        setHasStableIds(true);
    }

    @Override // recycler.AdapterNotifier
    public final int getItemCount() {
        return this.items.size();
    }

    @Override // recycler.AdapterNotifier
    public final long getItemId(int position) {
        // Ids are assigned lazily by name: the first name asked for gets 0, the next new name gets
        // 1, and asking again returns the stored id. Two items with the same name share one id.
        String str = this.items.get(position).name;
        Long orDefault = this.stableIds.get(str);
        if (orDefault == null) {
            orDefault = Long.valueOf(this.nextStableId);
            this.nextStableId = 1 + this.nextStableId;
            this.stableIds.put(str, orDefault);
        }
        return orDefault.longValue();
    }

    @Override // recycler.AdapterNotifier
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolderBase, int position) {
        LovesViewHolder lovesViewHolder = (LovesViewHolder) viewHolderBase;
        // A position past the end of the list is skipped and the row is left as it was.
        if (position < this.items.size()) {
            LovesResult lovesResult = this.items.get(position);
            // Both flags are reset on every bind; onViewRecycled sets busy to true, so clearing it
            // here marks the holder as in use again before the time is bound below.
            lovesViewHolder.busy = false;
            lovesViewHolder.pending = false;
            View view = lovesViewHolder.itemView;
            view.setVisibility(0);
            view.setTag(lovesResult.name);
            LovesClass lovesClass = lovesResult.lovesClass;
            String loveId = lovesResult.name;
            NopeItemViews nopeItemViews = lovesViewHolder.itemBinding;
            boolean recycled = lovesViewHolder.busy;
            if (!recycled) {
                Timestamp likes_on = lovesClass.getLikes_on();
                if (likes_on != null) {
                    try {
                        // The RelativeTime view takes the like time in epoch milliseconds; N/A is
                        // shown when there is no time or the conversion throws.
                        nopeItemViews.timeView.setReferenceTime(likes_on.toDate().getTime());
                    } catch (Exception e) {
                        nopeItemViews.timeView.setText("N/A");
                    }
                } else {
                    nopeItemViews.timeView.setText("N/A");
                }
            }
            ActivityRef activityRef = lovesViewHolder.listener;
            // Name lookup order: cached user data for this id, then the user_name field, then a
            // string resource from the holder's context.
            UserData userData = ((LovesActivity) activityRef.activity).viewModel.cacheManager.getUserData(loveId);
            String displayName = userData != null ? userData.name : null;
            if (android.text.TextUtils.isEmpty(displayName)) {
                displayName = lovesClass.getUser_name();
            }
            if (android.text.TextUtils.isEmpty(displayName)) {
                displayName = lovesViewHolder.context.getString(2131887043);
            }
            nopeItemViews.nameView.setText(displayName);
            // With no thumbnail field the love id itself is used, and it is resolved through the
            // user cache below unless it starts with http.
            String user_thumb = lovesClass.getUser_thumb();
            if (user_thumb == null) {
                user_thumb = loveId;
            }
            Circle circle = nopeItemViews.avatar;
            LovesActivity lovesActivity = (LovesActivity) activityRef.activity;
            if (circle != null) {
                // Images are set only while the activity reports itself alive.
                if (lovesActivity.isAlive()) {
                    String str = (user_thumb == null || user_thumb.isEmpty()) ? null : user_thumb;
                    if (str != null) {
                        // A value starting with http is loaded as an image URL; anything else is
                        // treated as a user id and replaced with that user's cached thumb, so
                        // "abc" becomes getUserData("abc").thumb.
                        if (!str.startsWith("http")) {
                            // Not a URL: resolve the thumbnail from the cached user data
                            UserData thumbData = lovesActivity.viewModel.cacheManager.getUserData(str);
                            str = thumbData != null ? thumbData.thumb : null;
                        }
                        // A fixed drawable is shown when no http URL results; the Glide load also
                        // uses it as placeholder and error image.
                        if (str == null || !str.startsWith("http")) {
                            circle.setImageResource(2131231076);
                        } else {
                            ((com.bumptech.glide.RequestBuilder) ((com.bumptech.glide.RequestBuilder) lovesActivity.glideRequests.load(str).apply(LovesActivity.defaultRequestOptions).placeholder(2131231076)).error(2131231076)).into(circle);
                        }
                    } else {
                        circle.setImageResource(2131231076);
                    }
                }
            }
            // The whole row and the action view get listeners for the same id, told apart by the
            // last argument, 0 or 1.
            nopeItemViews.rootLayout.setOnClickListener(new LovesClickListener(lovesViewHolder, loveId, 0));
            nopeItemViews.actionView.setOnClickListener(new LovesClickListener(lovesViewHolder, loveId, 1));
        }
    }

    @Override // recycler.AdapterNotifier
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Required children are looked up in turn, and missingId is set before each lookup, so the
        // exception below names the first one not found.
        View view = CacheUtils.inflate(viewGroup, 2131492968, viewGroup, false);
        int missingId = 2131296713;
        Circle circle = (Circle) ViewBindings.findChildViewById(view, 2131296713);
        if (circle != null) {
            // The inflated root is itself the LinearLayout and is passed twice to the binding.
            LinearLayout linearLayout = (LinearLayout) view;
            missingId = 2131297350;
            RelativeTime relativeTime = (RelativeTime) ViewBindings.findChildViewById(view, 2131297350);
            if (relativeTime != null) {
                missingId = 2131297351;
                TextView textView = (TextView) ViewBindings.findChildViewById(view, 2131297351);
                if (textView != null) {
                    missingId = 2131297366;
                    TextView textView2 = (TextView) ViewBindings.findChildViewById(view, 2131297366);
                    if (textView2 != null) {
                        return new LovesViewHolder(new NopeItemViews(linearLayout, circle, linearLayout, relativeTime, textView, textView2), this.activityHolder);
                    }
                }
            }
        }
        // Reached only when a required child view is absent; the message carries that view's
        // resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }

    @Override // recycler.AdapterNotifier
    public final void onViewRecycled(RecyclerView.ViewHolder viewHolderBase) {
        LovesViewHolder lovesViewHolder = (LovesViewHolder) viewHolderBase;
        NopeItemViews nopeItemViews = lovesViewHolder.itemBinding;
        // The busy flag keeps this clean-up from running twice for one holder until the next bind
        // clears it.
        if (!lovesViewHolder.busy) {
            lovesViewHolder.busy = true;
            lovesViewHolder.pending = false;
            // Any exception during clean-up is swallowed, so recycling carries on.
            try {
                ActivityRef activityRef = lovesViewHolder.listener;
                Circle circle = nopeItemViews.avatar;
                if (circle != null) {
                    com.bumptech.glide.RequestManager requestManager = ((LovesActivity) activityRef.activity).glideRequests;
                    if (requestManager != null) {
                        requestManager.clear(circle);
                    }
                }
                circle.setImageDrawable(null);
                circle.setTag(null);
                nopeItemViews.rootLayout.setOnClickListener(null);
                nopeItemViews.actionView.setOnClickListener(null);
            } catch (Exception unused) {
            }
        }
        // The row view's own Glide requests are cleared on every recycle, even when the holder was
        // already marked busy.
        View itemView = lovesViewHolder.itemView;
        if (itemView != null) {
            com.bumptech.glide.RequestManager requestManager = ((LovesActivity) this.activityHolder.activity).glideRequests;
            if (requestManager != null) {
                requestManager.clear(itemView);
            }
        }
    }
}
