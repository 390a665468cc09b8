/*
 * Binds reported posts to RecyclerView rows. Each row is inflated from a layout, checked for its
 * required child views and wrapped in a PostViewHolder together with the Firestore instance and
 * the host. Binding fills in the report text, time, reporter info, reporter name and images. Names
 * and avatar urls come from the cache manager of the activity behind the holder's host, and the
 * user document is fetched when the name is not cached. Images load through the activity's Glide
 * request manager. Recycling clears the holder's ids, images and click listeners, so a reused row
 * keeps nothing from its previous post.
 */
package com.chat.chinadating.Reports;

import app.listeners.DialogButtonClick;
import app.listeners.PostDataCallback;
import app.listeners.PostFailureListener;
import app.listeners.PostViewHolder;
import app.listeners.ReportedPostEntry;
import app.listeners.ViewClickHandler;

import databinding.PostBinding;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.holder.TypedHolder;

import storage.UserData;

import com.chat.chinadating.java.Circle;
import com.chat.chinadating.java.RelativeTime;
import com.google.firebase.firestore.FirebaseFirestore;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class ReportedPostsAdapter extends RecyclerView.Adapter {

    public final List<ReportedPostEntry> items;
    public final FirebaseFirestore firestore;
    public final TypedHolder host;
    /**
     * Maps each post id to a number handed out from nextStableId the first time the id is seen.
     */
    public final HashMap<String, Long> stableIds = new HashMap<>();

    public long nextStableId = 0;

    public ReportedPostsAdapter(
            ArrayList<ReportedPostEntry> items,
            TypedHolder host,
            FirebaseFirestore firestore) {
        this.items = items;
        this.host = host;
        this.firestore = firestore;
        setHasStableIds(true);
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final long getItemId(int position) {
        // The ids A, B and then A again return 0, 1 and 0. A post therefore keeps its item id when
        // the list shifts, and RecyclerView matches rows by post rather than by position.
        String id = items.get(position).postId;
        Long stored = stableIds.get(id);
        if (stored == null) {
            stored = nextStableId++;
            stableIds.put(id, stored);
        }
        return stored;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = util.CacheUtils.inflate(parent, 2131493072, parent, false);
        // missingId is moved forward before each lookup. When a lookup fails, it already holds the
        // view that was not found, and the exception message names that resource.
        int missingId = 2131296439;
        TextView firstText = (TextView) ViewBindings.findChildViewById(view, 2131296439);
        if (firstText != null) {
            missingId = 2131296698;
            ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, 2131296698);
            if (imageView != null) {
                missingId = 2131296699;
                Circle avatarView = (Circle) ViewBindings.findChildViewById(view, 2131296699);
                if (avatarView != null) {
                    // The root view is the LinearLayout, and it is passed to the binding twice.
                    LinearLayout root = (LinearLayout) view;
                    missingId = 2131297284;
                    TextView secondText = (TextView) ViewBindings.findChildViewById(view, 2131297284);
                    if (secondText != null) {
                        missingId = 2131297285;
                        RelativeTime timeView = (RelativeTime) ViewBindings.findChildViewById(view, 2131297285);
                        if (timeView != null) {
                            missingId = 2131297286;
                            TextView thirdText = (TextView) ViewBindings.findChildViewById(view, 2131297286);
                            if (thirdText != null) {
                                missingId = 2131297295;
                                TextView fourthText = (TextView) ViewBindings.findChildViewById(view, 2131297295);
                                if (fourthText != null) {
                                    final PostBinding binding = new PostBinding(root, firstText, imageView,
                                            avatarView, root, secondText, timeView, thirdText, fourthText);
                                    return new PostViewHolder(binding, firestore, host);
                                }
                            }
                        }
                    }
                }
            }
        }
        String message = "Missing required view with ID: ".concat(view.getResources().getResourceName(missingId));
        throw new NullPointerException(message);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final PostViewHolder vh = (PostViewHolder) holder;
        final List<ReportedPostEntry> list = items;
        // A position past the end of the list, or an entry without post data, leaves the row as it
        // was.
        if (position >= list.size()) {
            return;
        }
        final ReportedPostEntry entry = list.get(position);
        final ReportedPostClass post = entry.post;
        if (post == null) {
            return;
        }

        // Resetting busy undoes the state set in onViewRecycled. busy must be false for the user
        // lookup further down to run.
        vh.busy = false;
        vh.dismissed = false;
        vh.userId = entry.postId;
        vh.postId = entry.postId;
        vh.itemView.setVisibility(View.VISIBLE);
        vh.itemView.setTag(entry.postId);

        final PostBinding b = vh.binding;

        b.reportText.setText(post.getReport_texts() != null ? post.getReport_texts() : "No content");

        // A report date that cannot be converted shows "N/A", the same as a missing date.
        if (post.getReport_date() != null) {
            try {
                b.time.setReferenceTime(post.getReport_date().toDate().getTime());
            } catch (Exception e) {
                b.time.setText("N/A");
            }
        } else {
            b.time.setText("N/A");
        }

        String reporterInfo = post.getReport_info() != null ? post.getReport_info() : "No information";
        b.info.setText(reporterInfo);

        final ReportedPostsActivity act = (ReportedPostsActivity) vh.host.target;
        String displayName = null;

        // The name comes from the cached user first. Without one, the raw reporter id is shown and
        // the user document is fetched, with its result passed to PostDataCallback. With no
        // reporter id at all, a fixed string resource is shown.
        UserData cached = act.loader.cacheManager.getCachedUser(post.getReport_user());
        if (cached != null) {
            displayName = cached.name;
        }

        if (TextUtils.isEmpty(displayName)) {
            displayName = post.getReport_user();
            if (TextUtils.isEmpty(displayName)) {
                displayName = vh.context.getString(2131887043);
            } else {
                String reporterId = post.getReport_user();
                if (!vh.busy) {
                    vh.firestore.collection("users").document(reporterId).get()
                            .addOnSuccessListener(new PostDataCallback(vh, 0))
                            .addOnFailureListener(new PostFailureListener(vh, 2));
                }
            }
        }

        b.userName.setText(displayName);

        String imageUrl = post.getReport_image();

        // Only urls starting with "http" are shown. Anything else hides the image view.
        if (!TextUtils.isEmpty(imageUrl) && imageUrl.startsWith("http")) {
            b.image.setVisibility(View.VISIBLE);
            if (act.isAlive()) {
                if (!TextUtils.isEmpty(imageUrl) && !imageUrl.isEmpty() && !imageUrl.equals("thumb")
                        && !imageUrl.equals("image") && !imageUrl.equals("/image")
                        && imageUrl.length() >= 10) {
                    RequestBuilder request = act.imageRequestManager.load(imageUrl);
                    // The main image is center-cropped with automatic disk caching and a 2000 ms
                    // timeout. The same drawable serves as placeholder and as error image.
                    BaseRequestOptions options = (RequestOptions) new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
                    ((RequestBuilder) ((RequestBuilder) request.apply(((RequestOptions) options.centerCrop()
                            ).timeout(2000)).placeholder(2131231075)).error(2131231075)).into(b.image);
                } else {
                    b.image.setImageResource(2131231075);
                }
            }
        } else {
            b.image.setVisibility(View.GONE);
        }

        // The avatar starts from the reporter id. A value that does not start with "http" is
        // treated as a user id and replaced by the cached user's thumb url. When that is missing,
        // the default avatar drawable is used.
        String avatarUrl = post.getReport_user();
        if (!TextUtils.isEmpty(avatarUrl) && b.avatar != null) {
            if (act.isAlive()) {
                if (!TextUtils.isEmpty(avatarUrl)) {
                    // A plain user id is resolved to the cached photo url
                    if (!avatarUrl.startsWith("http")) {
                        UserData reporterData = act.loader.cacheManager.getCachedUser(avatarUrl);
                        avatarUrl = reporterData != null ? reporterData.thumb : null;
                    }
                    if (!TextUtils.isEmpty(avatarUrl) && avatarUrl.startsWith("http")) {
                        act.imageRequestManager
                                .load(avatarUrl)
                                .apply(ReportedPostsActivity.IMAGE_OPTIONS)
                                .placeholder(2131231076)
                                .error(2131231076)
                                .into(b.avatar);
                    } else {
                        b.avatar.setImageResource(2131231076);
                    }
                } else {
                    b.avatar.setImageResource(2131231076);
                }
            }
        }

        // Click listeners are set again on every bind because onViewRecycled removes them.
        b.reportButton.setOnClickListener(new DialogButtonClick(2, vh, post));
        b.openButton.setVisibility(View.VISIBLE);
        b.openButton.setOnClickListener(new ViewClickHandler(vh, 1));
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        final PostViewHolder vh = (PostViewHolder) holder;
        final TypedHolder h = vh.host;
        final PostBinding b = vh.binding;
        // busy makes the cleanup run once per recycle. It stays true until the next
        // onBindViewHolder resets it.
        if (!vh.busy) {
            vh.busy = true;
            vh.postId = null;
            vh.userId = null;
            vh.dismissed = false;
            // Any exception during cleanup is swallowed, so a failing image clear does not stop
            // the recycle.
            try {
                ImageView img = b.image;
                Circle avt = b.avatar;
                h.loadImageInto(img);
                h.loadImageInto(avt);
                img.setImageDrawable(null);
                avt.setImageDrawable(null);
                img.setTag(null);
                avt.setTag(null);
                b.reportButton.setOnClickListener(null);
                b.openButton.setOnClickListener(null);
            } catch (Exception ignored) {
            }
        }
        // host.loadImageInto on the whole row runs on every recycle, even when the busy check
        // skipped the cleanup.
        host.loadImageInto(vh.itemView);
    }
}
