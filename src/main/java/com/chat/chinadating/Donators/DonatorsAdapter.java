/*
 * Binds the ranked donator list to recycler rows, each showing a rank, a rank color, a shortened
 * donation amount, a name and an avatar. A name comes from the repository's cached user data when
 * present, then from the donator itself, then from a string resource. Avatars load through Glide
 * only when the activity says it can update UI. Recycling clears Glide requests and the row's
 * click listener, so a reused row does not show or act as the previous donator.
 */
package com.chat.chinadating.Donators;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.I_2;

import com.chat.chinadating.R;
import com.chat.chinadating.java.Circle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.listeners.DialogButtonClick;

import binding.AppDatabase;

import donation.DonatorEntry;
import donation.RankViewHolder;

import storage.UserData;

import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

public final class DonatorsAdapter extends RecyclerView.Adapter {
    public final I_2 host;
    /**
     * Held by reference and read by position, each item cast to DonatorEntry.
     */
    public final List donators;

    public DonatorsAdapter(@NonNull ArrayList<DonatorEntry> donatorEntries,
                           @NonNull I_2 host) {
        this.donators = donatorEntries;
        this.host = host;
    }

    @Override
    public final int getItemCount() {
        return donators.size();
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final List donatorEntries = this.donators;

        // A position past the list size leaves the row as it was.
        if (position < donatorEntries.size()) {
            final RankViewHolder rankHolder = (RankViewHolder) holder;
            final DonatorEntry donatorEntry = (DonatorEntry) donatorEntries.get(position);
            int rank = position + 1;
            // Clearing selected re-arms the cleanup in onViewRecycled, which only runs while this
            // flag is false.
            rankHolder.selected = false;
            View itemView = rankHolder.itemView;
            itemView.setVisibility(View.VISIBLE);
            itemView.setTag(donatorEntry.name);
            // Ranks are 1-based; ranks 1 to 3 are gold, 4 to 13 silver, 14 to 43 bronze and 44
            // onward gray.
            AppDatabase binding = rankHolder.binding;
            ((TextView) binding.rankText).setText(String.format(Locale.getDefault(), "#%d", Integer.valueOf(rank)));
            ((TextView) binding.rankText)
                    .setTextColor(rank >= 1 && rank <= 3 ? RankViewHolder.GOLD_COLOR
                    : rank >= 4 && rank <= 13 ? RankViewHolder.SILVER_COLOR
                    : rank >= 14 && rank <= 43 ? RankViewHolder.BRONZE_COLOR : RankViewHolder.GRAY_COLOR);
            DonatorsClass donator = donatorEntry.donatorClass;
            double donate = donator.getDonate();
            TextView amountView = (TextView) binding.amountText;
            String amount;
            // Amounts get an M or K suffix and show one decimal only when not whole, with the
            // default locale's decimal sign; zero or less shows "0". Example: 1,500,000 gives
            // 1.5M$, 2,000 gives 2K$, 12.5 gives 12.5$.
            if (donate > 0.0) {
                if (donate >= 1E06) {
                    double scaled = donate / 1E06;
                    amount = String.format(Locale.getDefault(), scaled % 1.0 == 0.0 ? "%.0fM$" : "%.1fM$", Double.valueOf(scaled));
                } else if (donate >= 1000.0) {
                    double scaled = donate / 1000.0;
                    amount = String.format(Locale.getDefault(), scaled % 1.0 == 0.0 ? "%.0fK$" : "%.1fK$", Double.valueOf(scaled));
                } else {
                    amount = String.format(Locale.getDefault(), donate % 1.0 == 0.0 ? "%.0f$" : "%.1f$",
                            Double.valueOf(donate));
                }
            } else {
                amount = "0";
            }
            amountView.setText(amount);
            I_2 owner = rankHolder.owner;
            DonatorsRepository repository = ((DonatorsActivity) owner.b).repository;
            String key = donatorEntry.name;
            UserData userInfo;
            String userName;
            // With no repository only the donator's own name is used.
            if (repository != null && (userInfo = repository.cache.getUserData(key)) != null) {
                userName = userInfo.name;
            } else {
                userName = null;
            }
            if (TextUtils.isEmpty(userName)) {
                userName = donator.getUser_name();
            }
            String displayName = TextUtils.isEmpty(userName) ? rankHolder.context.getString(2131887043) : userName;
            ((TextView) binding.nameText).setText(displayName);
            String userThumb = donator.getUser_thumb();
            ImageView avatar = (Circle) binding.avatar;
            DonatorsActivity activity = (DonatorsActivity) owner.b;
            if (avatar != null) {
                // When the activity cannot update UI, the avatar keeps whatever image it last
                // showed.
                if (activity.canUpdateUi()) {
                    if (userThumb != null && !userThumb.isEmpty()) {
                        // A thumb that is not a URL is resolved through the cached user info.
                        if (!userThumb.startsWith("http")) {
                            UserData thumbInfo = activity.repository.cache.getUserData(userThumb);
                            userThumb = thumbInfo != null ? thumbInfo.thumb : null;
                        }
                        // Only an http URL is loaded; a lookup that finds nothing, or a non-URL
                        // thumb, shows the fallback image, which is also Glide's placeholder and
                        // error image.
                        if (userThumb != null && userThumb.startsWith("http")) {
                            ((RequestBuilder) ((RequestBuilder) activity.glideRequests.load(userThumb).apply(DonatorsActivity.IMAGE_OPTIONS)
                                    .placeholder(2131231076)).error(2131231076)).into(avatar);
                        } else {
                            avatar.setImageResource(2131231076);
                        }
                    } else {
                        avatar.setImageResource(2131231076);
                    }
                }
            }
            DialogButtonClick clickListener = new DialogButtonClick(6, rankHolder, key);
            ((LinearLayout) binding.container).setOnClickListener(clickListener);
        }
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Rows use the item_blacklist layout, bound through AppDatabase and wrapped with the host
        // in a RankViewHolder.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_blacklist, parent, false);
        AppDatabase vb = AppDatabase.bind(v);
        return new RankViewHolder(vb, host);
    }

    @Override
    public final void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        RankViewHolder h = (RankViewHolder) holder;
        AppDatabase b = h.binding;
        // Cancel pending Glide loads and clear the avatar before recycling.
        if (!h.selected) {
            // Setting selected first makes this cleanup run once per bind, until onBindViewHolder
            // clears it.
            h.selected = true;
            try {
                I_2 observer = h.owner;
                Circle avatar = (Circle) b.avatar;
                if (avatar != null) {
                    RequestManager glide = ((DonatorsActivity) observer.b).glideRequests;
                    if (glide != null) {
                        glide.clear(avatar);
                    }
                }
                avatar.setImageDrawable(null);
                avatar.setTag(null);
                ((LinearLayout) b.container).setOnClickListener(null);
            } catch (Exception ignored) {
            }
        }
        // The item view's own Glide target is cleared on every recycle, whatever the flag.
        View itemView = h.itemView;
        if (itemView != null) {
            RequestManager glide = ((DonatorsActivity) host.b).glideRequests;
            if (glide != null) {
                glide.clear(itemView);
            }
        }
    }
}
