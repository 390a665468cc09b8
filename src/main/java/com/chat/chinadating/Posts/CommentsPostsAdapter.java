/*
 * Binds a RecyclerView to one of two lists, comments or a user's posts; the constructor fixes
 * mode, which picks the branch in every callback. Each item's key maps to a stable long id. View
 * holders are built by looking up each required child view, and creation fails with the first
 * missing view's resource name. Binding fills text, relative time, user name, avatar and click
 * handlers, and recycling clears image loads and listeners once per bind. User data comes from the
 * host activity's repository cache and images load through that activity's Glide request manager.
 * The posts branch also issues Firestore reads on every bind.
 */
package com.chat.chinadating.Posts;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.chat.handlers.FailureDispatcher;
import storage.UserData;
import databinding.CommentItemBinding;
import bindings.PostBinding;
import app.delete.callbacks.ActionClickHandler;
import util.CacheUtils;
import app.listeners.DialogButtonClick;
import app.listeners.FirestoreResultHandler;
import app.posts.CommentViewHolder;
import app.posts.CommentsQuery;
import app.posts.PostsClickHandler;
import app.posts.PostsQuery;
import app.posts.SuccessListener;
import androidx.recyclerview.widget.RecyclerView;
import com.bumptech.glide.RequestBuilder;
import com.google.firebase.Timestamp;
import app.ui.DelegatingCallback;
import androidx.viewbinding.ViewBindings;

import com.chat.chinadating.java.Circle;
import com.chat.chinadating.java.RelativeTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import androidx.appcompat.widget.AppCompatImageView;

public final class CommentsPostsAdapter extends RecyclerView.Adapter {

    // 0 = comments list, 1 = user posts list
    public final int mode;
    /**
     * Kept by reference from the caller. Each callback casts items by mode, so they must be
     * CommentsQuery in mode 0 and PostsQuery in mode 1.
     */
    public final List items;
    /**
     * Stored as Object and cast back to DelegatingCallback when holders are created.
     */
    public final Object host;
    /**
     * Maps each item key to the id handed out for it. Entries are only ever added, so a key keeps
     * its id for the adapter's lifetime.
     */
    public final HashMap stableIds = new HashMap();

    /**
     * Next id to hand out; it only grows.
     */
    public long nextStableId = 0L;

    /**
     * Comments-list constructor. Stable ids are enabled so RecyclerView can match holders to items
     * by getItemId.
     */
    public CommentsPostsAdapter(final ArrayList items, final DelegatingCallback host) {
        super();
        this.mode = 0;
        this.items = items;
        this.host = host;
        setHasStableIds(true);
    }

    /**
     * The byte argument only selects this overload. Its value is not read, and mode is set to 1.
     */
    public CommentsPostsAdapter(final ArrayList items, final DelegatingCallback host, final byte mode) {
        super();
        this.mode = 1;
        this.items = items;
        this.host = host;
        setHasStableIds(true);
    }

    @Override
    public final int getItemCount() {
        // Both modes report the current size of the shared list.
        switch (mode) {
            case 0 -> {
                return items.size();
            }

            default -> {
                return items.size();
            }
        }
    }

    @Override
    public final long getItemId(final int position) {
        // The first time a key is seen it takes nextStableId and the counter advances; later calls
        // reuse that id. For keys "a", "b", "a" the ids are 0, 1, 0, so duplicate keys share an
        // id.
        switch (mode) {
            case 0 -> {
                final String postId = ((CommentsQuery) items.get(position)).key;
                Long stableId = (Long) stableIds.get(postId);
                if (stableId == null) {
                    stableId = nextStableId++;
                    stableIds.put(postId, stableId);
                }
                return stableId;
            }

            default -> {
                final String postId = ((PostsQuery) items.get(position)).key;
                Long stableId = (Long) stableIds.get(postId);
                if (stableId == null) {
                    stableId = nextStableId++;
                    stableIds.put(postId, stableId);
                }
                return stableId;
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        switch (mode) {
            case 0 -> {
                // Inflated without attaching to the parent, since RecyclerView adds the row
                // itself.
                final View view =
                        CacheUtils.inflate(viewGroup, 2131492918, viewGroup, false);

                // id is updated before each lookup, so a failed lookup still names the right view.
                // If the avatar is found but the time view is not, id holds the time view's
                // resource id when the exception is built.
                int id = 2131296697;
                final Circle avatar = (Circle) ViewBindings.findChildViewById(view, 2131296697);
                if (avatar != null) {
                    // The root view is cast to LinearLayout and passed twice, as binding root and
                    // as the item layout that gets the click listener.
                    final LinearLayout layout = (LinearLayout) view;
                    id = 2131297279;
                    final RelativeTime time = (RelativeTime) ViewBindings.findChildViewById(view, 2131297279);
                    if (time != null) {
                        id = 2131297280;
                        final TextView firstLabel = (TextView) ViewBindings.findChildViewById(view, 2131297280);
                        if (firstLabel != null) {
                            id = 2131297281;
                            final TextView secondLabel = (TextView) ViewBindings.findChildViewById(view, 2131297281);
                            if (secondLabel != null) {
                                id = 2131297316;
                                final TextView thirdLabel = (TextView) ViewBindings.findChildViewById(view, 2131297316);
                                if (thirdLabel != null) {
                                    final CommentItemBinding b = new CommentItemBinding(layout, avatar,
                                            layout, time, firstLabel, secondLabel, thirdLabel);
                                    final DelegatingCallback host = (DelegatingCallback) this.host;
                                    return new CommentViewHolder(b, host);
                                }
                            }
                        }
                    }
                }
                // Reached only when some lookup returned null. The message carries that view's
                // resource name.
                final String resourceName = view.getResources().getResourceName(id);
                throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
            }

            default -> {
                final View view =
                        CacheUtils.inflate(viewGroup, 2131493095, viewGroup, false);

                // Same checked lookup as the comment row, with an image view and a fourth text
                // view added.
                int id = 2131296718;
                final ImageView image = (ImageView) ViewBindings.findChildViewById(view, 2131296718);
                if (image != null) {
                    id = 2131296719;
                    final Circle avatar = (Circle) ViewBindings.findChildViewById(view, 2131296719);
                    if (avatar != null) {
                        final LinearLayout layout = (LinearLayout) view;
                        id = 2131297130;
                        final RelativeTime time = (RelativeTime) ViewBindings.findChildViewById(view, 2131297130);
                        if (time != null) {
                            id = 2131297369;
                            final TextView firstLabel = (TextView) ViewBindings.findChildViewById(view, 2131297369);
                            if (firstLabel != null) {
                                id = 2131297372;
                                final TextView secondLabel = (TextView) ViewBindings.findChildViewById(view, 2131297372);
                                if (secondLabel != null) {
                                    id = 2131297375;
                                    final TextView thirdLabel = (TextView) ViewBindings.findChildViewById(view, 2131297375);
                                    if (thirdLabel != null) {
                                        id = 2131297376;
                                        final TextView fourthLabel = (TextView) ViewBindings.findChildViewById(view, 2131297376);
                                        if (fourthLabel != null) {
                                            final PostBinding b = new PostBinding(layout, image,
                                                    avatar, layout, time, firstLabel,
                                                    secondLabel, thirdLabel, fourthLabel);
                                            final DelegatingCallback host = (DelegatingCallback) this.host;
                                            return new PostViewHolder(b, host);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                final String resourceName = view.getResources().getResourceName(id);
                throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
            }
        }
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        switch (mode) {
            case 0 -> {
                final CommentViewHolder vh = (CommentViewHolder) viewHolder;
                // A position past the end of the list leaves the holder unchanged.
                if (position < items.size()) {
                    final CommentsQuery comment = (CommentsQuery) items.get(position);
                    // Clearing loaded marks the holder as bound, so the next onViewRecycled runs
                    // its cleanup.
                    vh.loaded = false;
                    vh.busy = false;
                    vh.label = comment.key;
                    final View itemView = vh.itemView;
                    // 0 is View.VISIBLE and 8 is View.GONE. The row is made visible in case it was
                    // hidden before.
                    itemView.setVisibility(0);
                    final String itemKey = comment.key;
                    // An empty key leaves whatever tag the view already had.
                    if (!TextUtils.isEmpty(itemKey)) {
                        itemView.setTag(itemKey);
                    }
                    final CommentsClass model = comment.comments;
                    final String commentText = model.getCommentTexts();
                    final boolean commentTextExists = !TextUtils.isEmpty(commentText);
                    final CommentItemBinding holderBinding = vh.binding;
                    // The text view is hidden when there is no comment text, so an empty comment
                    // takes no space.
                    holderBinding.commentText.setVisibility(commentTextExists ? 0 : 8);
                    if (commentTextExists) {
                        holderBinding.commentText.setText(commentText);
                    }
                    final Timestamp postDate = model.getCommentDate();
                    final RelativeTime relativeTextView = holderBinding.time;
                    boolean parsed = false;
                    if (postDate != null) {
                        try {
                            relativeTextView.setReferenceTime(postDate.toDate().getTime());
                            parsed = true;
                        } catch (Exception ignored) {
                        }
                    }
                    // A missing date and a failure while setting the reference time both fall back
                    // to the literal "N/A".
                    if (!parsed) {
                        relativeTextView.setText("N/A");
                    }
                    final String commentOwner = model.getCommentUser();
                    final DelegatingCallback activity = vh.item;
                    final UserData cached =
                            ((CommentsActivity) activity.target).repository.cache.loadUser(commentOwner);
                    // The cached user's name is preferred. A missing user or an empty name falls
                    // back to a string resource.
                    String userName = cached != null ? cached.name : null;
                    if (TextUtils.isEmpty(userName)) {
                        userName = vh.context.getString(2131887043);
                    }
                    holderBinding.userName.setText(userName);
                    String avatarSource = model.getCommentImage();
                    // With no comment image, the owner's id is tried as the avatar source instead.
                    if (avatarSource == null) {
                        avatarSource = commentOwner;
                    }
                    final AppCompatImageView avatarView = holderBinding.avatar;
                    final CommentsActivity commentsActivity = (CommentsActivity) activity.target;
                    if (avatarView != null) {
                        // All avatar work is skipped when the activity reports it cannot update,
                        // and the view keeps its previous image.
                        if (commentsActivity.canUpdate()) {
                            final String resolvedAvatar;
                            if (avatarSource != null && !avatarSource.isEmpty()) {
                                // A value starting with "http" is used as the image URL. Anything
                                // else is treated as a user id whose cached thumb becomes the URL,
                                // so a missing user ends in the default drawable below.
                                if (avatarSource.startsWith("http")) {
                                    resolvedAvatar = avatarSource;
                                } else {
                                    final UserData fallback =
                                            commentsActivity.repository.cache.loadUser(avatarSource);
                                    resolvedAvatar = fallback != null ? fallback.thumb : null;
                                }
                            } else {
                                resolvedAvatar = null;
                            }

                            // Only http URLs go to Glide, with the same drawable as placeholder
                            // and error image. Otherwise that drawable is set directly.
                            if (resolvedAvatar != null && resolvedAvatar.startsWith("http")) {
                                ((RequestBuilder) ((RequestBuilder) commentsActivity.requestManager
                                        .load(resolvedAvatar)
                                        .apply(CommentsActivity.REQUEST_OPTIONS)
                                        .placeholder(2131231076))
                                        .error(2131231076))
                                        .into(avatarView);
                            } else {
                                avatarView.setImageResource(2131231076);
                            }
                        }
                    }
                    final DialogButtonClick commentLongClick =
                            new DialogButtonClick(9, vh, model);
                    // Both listeners capture this holder and model. They are replaced on every
                    // bind and cleared on recycle.
                    holderBinding.itemLayout.setOnClickListener(commentLongClick);
                    final ActionClickHandler readMoreClick =
                            new ActionClickHandler(vh, model, itemKey);
                    holderBinding.actionView.setOnClickListener(readMoreClick);
                }
            }

            default -> {
                final PostViewHolder vh = (PostViewHolder) viewHolder;
                if (position < items.size()) {
                    final PostsQuery post = (PostsQuery) items.get(position);
                    // Resetting locked marks the holder as bound, so the next onViewRecycled runs
                    // its cleanup.
                    vh.locked = false;
                    vh.selected = false;
                    vh.postId = post.key;
                    final View holderView = vh.itemView;
                    holderView.setVisibility(0);
                    holderView.setTag(post.key);
                    final PostBinding postBinding = vh.binding;
                    final TextView contentView = postBinding.postText;
                    final PostsClass postModel = post.posts;
                    final String postText = postModel.getPostTexts();
                    final String postTextValue;

                    final Context holderContext = vh.context;
                    // Only a null post text is replaced by a string resource; an empty string is
                    // shown as it is.
                    if (postText != null) {
                        postTextValue = postModel.getPostTexts();
                    } else {
                        postTextValue = holderContext.getString(2131886696);
                    }

                    contentView.setText(postTextValue);
                    final Timestamp postDate = postModel.getPostDate();
                    final RelativeTime relativeTextView = postBinding.time;
                    boolean parsed = false;
                    if (postDate != null) {
                        try {
                            relativeTextView.setReferenceTime(postModel.getPostDate().toDate().getTime());
                            parsed = true;
                        } catch (Exception ignored) {
                        }
                    }
                    if (!parsed) {
                        // Unlike the comment branch, the fallback here is a string resource rather
                        // than literal text.
                        relativeTextView.setText(2131886711);
                    }
                    final String postOwner = postModel.getPostUser();
                    final DelegatingCallback activity = vh.host;
                    final UserData cached =
                            ((UserPostsActivity) activity.target).repository.cache.getUserData(postOwner);
                    String postUser = cached != null ? cached.name : null;
                    // Name order is the cached user name, then the name stored on the post, then a
                    // string resource. A Firestore read of the user document starts only when the
                    // post's own name is used and an author id is set. Its result goes to a
                    // SuccessListener built with this holder's post id.
                    if (TextUtils.isEmpty(postUser)) {
                        postUser = postModel.getPostUname();
                        if (TextUtils.isEmpty(postUser)) {
                            postUser = holderContext.getString(2131887043);
                        } else {
                            final String userId = postModel.getPostUser();
                            if (!TextUtils.isEmpty(userId)) {
                                // The post id is captured now because recycling sets vh.postId to
                                // null.
                                final String boundPostId = vh.postId;
                                final SuccessListener updateCallback =
                                        new SuccessListener(vh, boundPostId);
                                com.google.firebase.firestore.FirebaseFirestore firestore =
                                        ((UserPostsActivity) activity.target).repository.cache.firestore;
                                firestore.collection("users").document(userId).get()
                                        .addOnSuccessListener(new FirestoreResultHandler(updateCallback, 20))
                                        .addOnFailureListener(new FailureDispatcher(updateCallback, 19));
                            }
                        }
                    }
                    postBinding.userName.setText(postUser);
                    final String postId = vh.postId;
                    final SuccessListener updateCallback = new SuccessListener(vh, postId);
                    com.google.firebase.firestore.FirebaseFirestore firestore =
                            ((UserPostsActivity) activity.target).repository.cache.firestore;
                    // The likes subcollection is read on every bind, through a listener built with
                    // the same post id.
                    firestore.collection("posts").document(postId).collection("likes").get()
                            .addOnSuccessListener(new FirestoreResultHandler(updateCallback, 21))
                            .addOnFailureListener(new FailureDispatcher(updateCallback, 20));
                    String postImage = postModel.getPostImage();
                    final boolean hasImage = !TextUtils.isEmpty(postImage);
                    final ImageView contentImage = postBinding.postImage;
                    // The image view is shown only for a non-empty value starting with "http".
                    // While the activity is inactive the load is skipped, leaving the view visible
                    // with whatever it held.
                    if (!hasImage || !postImage.startsWith("http")) {
                        contentImage.setVisibility(8);
                    } else {
                        contentImage.setVisibility(0);
                        if (!postImage.isEmpty()) {
                            final UserPostsActivity userPostsActivity =
                                    (UserPostsActivity) activity.target;
                            if (userPostsActivity.isActive()) {
                                ((RequestBuilder) ((RequestBuilder) userPostsActivity.requestManager
                                        .load(postImage)
                                        .apply(UserPostsActivity.LONG_REQUEST_OPTIONS)
                                        .placeholder(2131231075))
                                        .error(2131231075))
                                        .into(contentImage);
                            }
                        }
                    }

                    final String authorId = postModel.getPostUser();
                    final AppCompatImageView avatarView = postBinding.badge;
                    final UserPostsActivity userPostsActivity =
                            (UserPostsActivity) activity.target;
                    // While the activity is inactive the avatar keeps its previous image. A
                    // missing author id, a missing cached user or a non-http thumb gives the
                    // default drawable.
                    if (avatarView != null && userPostsActivity.isActive()) {
                        if (authorId == null || authorId.isEmpty()) {
                            avatarView.setImageResource(2131231076);
                        } else {
                            final UserData authorData =
                                    userPostsActivity.repository.cache.getUserData(authorId);
                            String authorAvatar =
                                    authorData != null ? authorData.thumb : null;
                            if (authorAvatar == null || !authorAvatar.startsWith("http")) {
                                avatarView.setImageResource(2131231076);
                            } else {
                                ((RequestBuilder) ((RequestBuilder) userPostsActivity.requestManager
                                        .load(authorAvatar)
                                        .apply(UserPostsActivity.SHORT_REQUEST_OPTIONS)
                                        .placeholder(2131231076))
                                        .error(2131231076))
                                        .into(avatarView);
                            }
                        }
                    }
                    final DialogButtonClick postLongClick =
                            new DialogButtonClick(10, vh, postModel);
                    postBinding.clickable.setOnClickListener(postLongClick);
                    final View readMoreContainer = postBinding.actionView;
                    // The read-more container is made visible on every bind.
                    readMoreContainer.setVisibility(0);
                    readMoreContainer.setOnClickListener(new PostsClickHandler(vh, 3));
                }
            }
        }
    }

    @Override
    public final void onViewRecycled(final RecyclerView.ViewHolder viewHolder) {
        switch (mode) {
            case 0 -> {
                final CommentViewHolder vh = (CommentViewHolder) viewHolder;
                final CommentItemBinding b = vh.binding;
                // Cleanup runs only when a bind cleared loaded, so a holder recycled twice without
                // being rebound is cleared once.
                if (!vh.loaded) {
                    vh.loaded = true;
                    vh.busy = false;
                    vh.label = null;
                    try {
                        final DelegatingCallback activity = vh.item;
                        final Circle avatarView = b.avatar;
                        if (avatarView != null) {
                            final com.bumptech.glide.RequestManager rm = ((CommentsActivity) activity.target).requestManager;
                            if (rm != null) {
                                // The Glide request is cleared before the drawable is reset, so a
                                // pending load does not later fill the recycled view.
                                rm.clear(avatarView);
                            }
                        }
                        avatarView.setImageDrawable(null);
                        avatarView.setTag(null);
                        b.itemLayout.setOnClickListener(null);
                        b.actionView.setOnClickListener(null);
                    } catch (final Exception ignored) {
                    }
                }
            }

            default -> {
                final PostViewHolder vh = (PostViewHolder) viewHolder;
                final DelegatingCallback activity = vh.host;
                final PostBinding b = vh.binding;
                // Same one-time guard, using locked. Both the post image and the avatar have their
                // Glide requests cleared.
                if (!vh.locked) {
                    vh.locked = true;
                    vh.postId = null;
                    vh.selected = false;
                    try {
                        final ImageView contentImage = b.postImage;
                        final UserPostsActivity userPostsActivity =
                                (UserPostsActivity) activity.target;
                        final com.bumptech.glide.RequestManager glideRequestManager = userPostsActivity.requestManager;
                        if (glideRequestManager != null) {
                            glideRequestManager.clear(contentImage);
                        }
                        final UserPostsActivity userPostsActivity2 =
                                (UserPostsActivity) activity.target;
                        final com.bumptech.glide.RequestManager glideRequestManager2 = userPostsActivity2.requestManager;
                        final AppCompatImageView avatarView = b.badge;
                        if (glideRequestManager2 != null) {
                            glideRequestManager2.clear(avatarView);
                        }
                        contentImage.setImageDrawable(null);
                        // The post image is hidden again, and the next bind decides its visibility
                        // afresh.
                        contentImage.setVisibility(8);
                        avatarView.setImageDrawable(null);
                        contentImage.setTag(null);
                        b.clickable.setOnClickListener(null);
                        b.actionView.setOnClickListener(null);
                    } catch (final Exception e) {
                    }
                }
            }
        }
    }
}
