package com.chat.chinadating.Matches;

import K3.r_2;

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

import model.UserProfile;

import app.screens.CircleViewHolder;
import app.screens.MatchItem;
import app.screens.PostMenuClickListener;

public final class MatchesAdapter extends w0.G_2 {
    public final HashMap<String, Long> stableIds = new HashMap<>();
    public long nextStableId = 0;
    public final List<MatchItem> items;
    public final I_2 host;

    public MatchesAdapter(ArrayList<MatchItem> items, I_2 host) {
        this.items = items;
        this.host = host;
        n();
    }

    @Override
    public final w0.e0_2 i(ViewGroup parent) {
        View view = j1.d_2.e(parent, 2131492978, parent, false);
        int missingId = 2131296715;
        Circle circle = (Circle) y3.b_2.o(view, 2131296715);
        if (circle != null) {
            LinearLayout layout = (LinearLayout) view;
            missingId = 2131297356;
            RelativeTime time = (RelativeTime) y3.b_2.o(view, 2131297356);
            if (time != null) {
                missingId = 2131297357;
                TextView nameView = (TextView) y3.b_2.o(view, 2131297357);
                if (nameView != null) {
                    missingId = 2131297366;
                    TextView actionView = (TextView) y3.b_2.o(view, 2131297366);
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
    public final void g(w0.e0_2 viewHolder, int position) {
        CircleViewHolder holder = (CircleViewHolder) viewHolder;
        List<MatchItem> list = items;
        if (position < list.size()) {
            MatchItem item = list.get(position);
            holder.recycled = false;
            holder.loaded = false;
            View itemView = holder.a;
            itemView.setVisibility(View.VISIBLE);
            itemView.setTag(item.key);
            boolean recycled = holder.recycled;
            NopeItemViews views = holder.views;
            MatchesClass match = item.match;
            timeBlock:
            {
                if (!recycled) {
                    r_2 matchOn = match.getMatch_on();
                    if (matchOn != null) {
                        try {
                            views.matchTime.setReferenceTime(matchOn.c().getTime());
                            break timeBlock;
                        } catch (Exception e) {}
                    }
                    views.matchTime.setText("N/A");
                }
            }
            I_2 host = holder.host;
            MatchesCacheManager cache = ((MatchesActivity) host.b).pager.cache;
            String key = item.key;
            // A cached profile name takes precedence over the name stored on the match.
            UserProfile profile = cache.getUserProfile(key);
            String name;
            if (profile != null) {
                name = profile.name;
            } else {
                name = null;
            }
            if (TextUtils.isEmpty(name)) {
                name = match.getMatch_nm();
            }
            String shown = TextUtils.isEmpty(name) ? holder.context.getString(2131887043) : name;
            views.nameText.setText(shown);
            String imageUrl = match.getMatch_im();
            Circle avatar = views.avatar;
            MatchesActivity activity = (MatchesActivity) host.b;
            if (avatar != null) {
                if (activity.isActive()) {
                    if (imageUrl != null && !imageUrl.isEmpty()) {
                        // Values that are not URLs are resolved through the profile cache.
                        if (!imageUrl.startsWith("http")) {
                            UserProfile imageProfile = activity.pager.cache.getUserProfile(imageUrl);
                            imageUrl = imageProfile != null ? imageProfile.imageUrl : null;
                        }
                        if (imageUrl != null && imageUrl.startsWith("http")) {
                            ((com.bumptech.glide.j_2) ((com.bumptech.glide.j_2) activity.glide.q(imageUrl).a(MatchesActivity.AVATAR_OPTIONS)
                                    .n(2131231076)).g(2131231076)).F(avatar);
                        } else {
                            avatar.setImageResource(2131231076);
                        }
                    } else {
                        avatar.setImageResource(2131231076);
                    }
                }
            }
            views.itemRoot.setOnClickListener(new PostMenuClickListener(holder, key, 0));
            views.actionText.setOnClickListener(new PostMenuClickListener(holder, key, 1));
        }
    }

    @Override
    public final void m(w0.e0_2 viewHolder) {
        CircleViewHolder holder = (CircleViewHolder) viewHolder;
        NopeItemViews views = holder.views;
        if (!holder.recycled) {
            holder.recycled = true;
            holder.loaded = false;
            try {
                I_2 host = holder.host;
                Circle avatar = views.avatar;
                if (avatar != null) {
                    com.bumptech.glide.m_2 glide = ((MatchesActivity) host.b).glide;
                    if (glide != null) {
                        glide.n(new com.bumptech.glide.k_2(avatar));
                    }
                }
                avatar.setImageDrawable(null);
                avatar.setTag(null);
                views.itemRoot.setOnClickListener(null);
                views.actionText.setOnClickListener(null);
            } catch (Exception e) {}
        }
    }

    @Override
    public final int a() {
        return items.size();
    }

    @Override
    public final long b(int position) {
        String id = items.get(position).key;
        Long value = stableIds.get(id);
        if (value == null) {
            value = nextStableId++;
            stableIds.put(id, value);
        }
        return value;
    }
}
