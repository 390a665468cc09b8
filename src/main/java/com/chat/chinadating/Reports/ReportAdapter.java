/*
 * Feeds a RecyclerView with one of three report lists, fixed by which constructor built the
 * adapter: reported comments with a CommentsActivityHolder, reported users with an AccountBinding,
 * or support requests with a CommentsActivityHolder plus an extra byte argument. The viewType
 * field set there steers every override. onCreateViewHolder inflates the matching layout and wires
 * its child views into a binding. onBindViewHolder fills a holder from the list entry and attaches
 * click handlers, and onViewRecycled undoes that work. Stable ids come from getItemId, which gives
 * each entry's string key a sequential number kept in idMap.
 */
package com.chat.chinadating.Reports;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.chat.handlers.AccountBinding;

import app.listeners.CommentReport;
import app.listeners.DialogButtonClick;
import app.listeners.ReportedCommentViewHolder;
import app.listeners.ReportedUserHolder;
import app.listeners.SupportRequestHolder;
import app.listeners.SupportViewHolder;
import app.listeners.UserViewHolder;
import app.listeners.ViewClickHandler;

import com.chat.chinadating.R;
import com.chat.chinadating.java.Circle;
import com.chat.chinadating.java.RelativeTime;

import bindings.ChatRowBinding;
import bindings.CommentItemBinding;

import com.google.firebase.Timestamp;

import callbacks.CommentsActivityHolder;

import util.CacheUtils;

import androidx.viewbinding.ViewBindings;

import popup.j1_2;
import androidx.appcompat.widget.AppCompatImageView;

import storage.UserData;

import androidx.recyclerview.widget.RecyclerView;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class ReportAdapter extends RecyclerView.Adapter {
    /**
     * Held as Object and cast back to CommentsActivityHolder or AccountBinding when a holder is
     * created, to match viewType.
     */
    public final Object context;
    /**
     * The caller's list is used directly, not copied, so changes to it appear once the caller
     * notifies the adapter.
     */
    public final List items;
    /**
     * Maps an entry's key (comment key or user id) to the id handed out for it; entries are never
     * removed, so a key that leaves the list and returns keeps its old id.
     */
    public final HashMap idMap = new HashMap();
    /**
     * The next id to hand out, growing by one per new key; for example, keys "a", "b", "a" get 0,
     * 1, 0.
     */
    public long nextId = 0;
    // 0: reported comments, 1: reported users, 2: support requests
    public final int viewType;

    public ReportAdapter(ArrayList items, CommentsActivityHolder context) {
        this.viewType = 0;
        this.items = items;
        this.context = context;
        // With stable ids, RecyclerView matches rows across data changes by getItemId rather than
        // by position.
        setHasStableIds(true);
    }

    public ReportAdapter(ArrayList items, AccountBinding context) {
        this.viewType = 1;
        this.items = items;
        this.context = context;
        setHasStableIds(true);
    }

    /**
     * The byte parameter only tells this overload apart from the first constructor; its value is
     * not read.
     */
    public ReportAdapter(ArrayList items, CommentsActivityHolder context, byte dummy) {
        this.viewType = 2;
        this.items = items;
        this.context = context;
        setHasStableIds(true);
    }

    @Override
    public final int getItemCount() {
        // Every list type is counted the same way, by the size of the backing list.
        switch (this.viewType) {
            case 0:
                return items.size();
            case 1:
                return items.size();
            default:
                return items.size();
        }
    }

    @Override
    public final long getItemId(int position) {
        switch (this.viewType) {
            case 0:
                {
                    List itemList = items;
                    // A position past the end returns -1, the value RecyclerView uses for no id.
                    if (position >= itemList.size()) {
                        return -1L;
                    }
                    CommentReport commentReport = (CommentReport) itemList.get(position);
                    String commentKey = commentReport.commentKey;
                    // The first call for a key assigns nextId and stores it; later calls return
                    // the same number, so the id follows the entry as rows move.
                    Long id = (Long)idMap.get(commentKey);
                    if (id == null) {
                        id = nextId++;
                        idMap.put(commentKey, id);
                    }
                    return id;
                }
            case 1:
                {
                    String userId = ((ReportedUserHolder)items.get(position)).userId;
                    Long id = (Long)idMap.get(userId);
                    if (id == null) {
                        id = nextId++;
                        idMap.put(userId, id);
                    }
                    return id;
                }
            default:
                {
                    // Support requests are keyed by user id, so two requests from the same user
                    // share one id.
                    String userId = ((SupportRequestHolder)items.get(position)).userId;
                    Long id = (Long)idMap.get(userId);
                    if (id == null) {
                        id = nextId++;
                        idMap.put(userId, id);
                    }
                    return id;
                }
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    switch (this.viewType) {
        case 0: {
            ReportedCommentViewHolder commentHolder = (ReportedCommentViewHolder)holder;
            List items = this.items;
            // A position past the end, or a null entry, leaves the holder as it was.
            if (position < items.size()) {
                CommentReport commentReport = (CommentReport)items.get(position);
                if (commentReport != null) {
                    // A recycled holder arrives with deleted set by onViewRecycled; clearing both
                    // flags and making the row visible readies it for this entry.
                    commentHolder.deleted = false;
                    commentHolder.deleting = false;
                    commentHolder.itemView.setVisibility(0);
                    commentHolder.commentId = commentReport.commentKey;
                    commentHolder.reportedComment = commentReport.comment;
                    commentHolder.itemView.setTag(commentReport.commentKey);
                    ReportedCommentClass comment = commentReport.comment;
                    String reportTitle = comment.getReport_texts();
                    // A null report text falls back to a fixed label, and a null report info does
                    // the same below.
                    commentHolder.binding.title.setText(reportTitle != null ? reportTitle : "Unknown Comment");
                    Timestamp date = comment.getReport_date();
                    // The RelativeTime view gets the report time in millis; a missing date, or one
                    // whose conversion throws, uses the current time, so such a row is timed from
                    // the moment of binding.
                    long time = 0;
                    if (date != null) {
                        try {
                            time = comment.getReport_date().toDate().getTime();
                        } catch (Exception e) {
                            time = System.currentTimeMillis();
                        }
                    } else {
                        time = System.currentTimeMillis();
                    }
                    commentHolder.binding.time.setReferenceTime(time);
                    String reportInfo = comment.getReport_info();
                    String reportInfoFinal = reportInfo != null ? reportInfo : "No information";
                    commentHolder.binding.info.setText(reportInfoFinal);
                    String reportUser = comment.getReport_user();
                    int placeholder = 2131231076;
                    // An empty or null reporter gets the placeholder drawable without going
                    // through Glide.
                    if ((TextUtils.isEmpty(reportUser)) || (reportUser == null || reportUser.isEmpty())) {
                        commentHolder.binding.avatar.setImageResource(placeholder);
                    } else {
                        ReportedCommentsActivity activity = (ReportedCommentsActivity)commentHolder.callback.activity;
                        AppCompatImageView imgView = commentHolder.binding.avatar;
                        if (imgView != null) {
                            // Image work runs only while the activity reports itself active;
                            // otherwise the avatar is left as it was.
                            if (activity.isActive()) {
                                if ((reportUser != null && !reportUser.isEmpty())) {
                                    String imageSource = reportUser;
                                    // A value not starting with "http" is passed through
                                    // commentCache.getUserName and the result is used as the image
                                    // source; only a result that starts with "http" is loaded, and
                                    // anything else gets the placeholder.
                                    if (!reportUser.startsWith("http")) {
                                        imageSource = activity.reportsLoader.commentCache.getUserName(reportUser);
                                    }
                                    if (imageSource == null || !imageSource.startsWith("http")) {
                                        imgView.setImageResource(placeholder);
                                    } else {
                                        RequestManager glideManager = activity.glideManager;
                                        // Glide loads the URL with the activity's shared options
                                        // and shows the placeholder both while loading and on
                                        // error.
                                        RequestBuilder request = glideManager.load(imageSource);
                                        RequestBuilder option = request.apply(ReportedCommentsActivity.glideOptions);
                                        option = (RequestBuilder) option.placeholder(placeholder);
                                        option = (RequestBuilder) option.error(placeholder);
                                        option.into(imgView);
                                    }
                                } else {
                                    imgView.setImageResource(placeholder);
                                }
                            }
                        }
                    }
                    // Listeners are replaced on every bind so they capture this row's holder and
                    // comment; 1 and 0 are the mode arguments passed to their constructors.
                    DialogButtonClick deleteListener = new DialogButtonClick(1, commentHolder, comment);
                    commentHolder.binding.container.setOnClickListener(deleteListener);
                    ViewClickHandler openListener = new ViewClickHandler(commentHolder, 0);
                    commentHolder.binding.button.setOnClickListener(openListener);
                }
            }
            break;
        }
        case 1: {
                    UserViewHolder userHolder = (UserViewHolder)holder;
                    List itemList = items;
                    // An out-of-range position leaves the holder unbound.
                    if (position >= itemList.size()) {
                        break;
                    }
                    ReportedUserHolder userHolderData = (ReportedUserHolder)itemList.get(position);
                    // Clearing loading (which onViewRecycled sets) marks the holder as bound
                    // again, and lastUserId is the id that the lookups later in this bind read.
                    userHolder.loading = false;
                    userHolder.selected = false;
                    userHolder.lastUserId = userHolderData.userId;
                    userHolder.itemView.setVisibility(0);
                    ReportedUserClass userInfo = userHolderData.reportedUser;
                    userHolder.itemView.setTag(userInfo);
                    
                    if (!userHolder.loading) {
                        // The report time is shown relative to now; a missing date or a failed
                        // conversion shows the text "N/A" instead.
                        Timestamp reportDate = userInfo.getReport_date();
                        if (reportDate != null) {
                            try {
                                long time = reportDate.toDate().getTime();
                                userHolder.binding.time.setReferenceTime(time);
                            } catch (Exception e) {
                                userHolder.binding.time.setText("N/A");
                            }
                        } else {
                            userHolder.binding.time.setText("N/A");
                        }
                    }
                    String displayName = userInfo.getReport_texts();
                    // The display name falls back in order: report text, then the cached UserData
                    // name for this user id, then a string resource; empty report text with a
                    // cached name shows that name.
                    if (TextUtils.isEmpty(displayName)) {
                        String userId = userHolder.lastUserId;
                        AccountBinding handler = userHolder.itemListener;
                        // The cache is reached through the holder's listener and the users
                        // activity; a null UserData leaves the name empty and moves on to the next
                        // fallback.
                        UserData user = ((ReportedUsersActivity)handler.activity).loader.cacheManager.loadUserData(userId);
                        String name = user != null ? user.name : null;
                        displayName = !TextUtils.isEmpty(name)?name:displayName;
                    }
                    if (TextUtils.isEmpty(displayName)) {
                        Context context = userHolder.context;
                        displayName = context.getString(2131887043);
                    }
                    userHolder.binding.title.setText(displayName);
                    String reportInfo = userInfo.getReport_info();
                    if (TextUtils.isEmpty(reportInfo)) {
                        reportInfo = "No information";
                    }
                    userHolder.binding.info.setText(reportInfo);
                    String imagePath = userInfo.getReport_image();
                    // An empty image path or the literal "thumb" is replaced by the cached user's
                    // thumb, which may be null.
                    if (TextUtils.isEmpty(imagePath) || "thumb".equals(imagePath)) {
                        String userId = userHolder.lastUserId;
                        AccountBinding handler = userHolder.itemListener;
                        UserData user  = ((ReportedUsersActivity)handler.activity).loader.cacheManager.loadUserData(userId);
                        imagePath = user != null ? user.thumb : null;
                    }
                    AccountBinding listener = userHolder.itemListener;
                    ReportedUsersActivity activity = (ReportedUsersActivity)listener.activity;
                    AppCompatImageView avatar = userHolder.binding.avatar;
                    int placeholderRes = 2131231076;
                    if (avatar != null) {
                        ReportedUsersActivity usersActivity = activity;
                        // Image work is skipped while the activity isn't alive, leaving the avatar
                        // unchanged.
                        if (usersActivity.isAlive()) {
                            String finalImagePath = imagePath;

                            if (finalImagePath == null || finalImagePath.isEmpty()) {
                                avatar.setImageResource(placeholderRes);
                            } else {
                                String resolvedPath = finalImagePath;
                                // A path not starting with "http" is treated as a user id and
                                // resolved to that user's cached thumb; only an http value reaches
                                // Glide, and anything else gets the placeholder.
                                if (!finalImagePath.startsWith("http")) {
                                    UserData userCache = activity.loader.cacheManager.loadUserData(finalImagePath);
                                    resolvedPath = userCache != null ? userCache.thumb : null;
                                }
                                if (resolvedPath != null && resolvedPath.startsWith("http")) {
                                    RequestManager glide = activity.glideRequests;
                                    RequestBuilder request = glide.load(resolvedPath);
                                    RequestBuilder withOptions = request.apply(ReportedUsersActivity.REQUEST_OPTIONS);
                                    RequestBuilder placeholder = (RequestBuilder) withOptions.placeholder(placeholderRes);
                                    RequestBuilder error = (RequestBuilder) placeholder.error(placeholderRes);
                                    error.into(avatar);
                                } else {
                                    avatar.setImageResource(placeholderRes);
                                }
                            }
                        }
                    }
                    ViewClickHandler openHandler = new ViewClickHandler(userHolder, 2);
                    userHolder.binding.container.setOnClickListener(openHandler);
                    // The button's listener is built with mode 3 and the user id rather than the
                    // data object, and the button is made visible on every bind.
                    DialogButtonClick deleteHandler = new DialogButtonClick(3, userHolder, userHolderData.userId);
                    View button = userHolder.binding.button;
                    button.setOnClickListener(deleteHandler);
                    button.setVisibility(0);
                    break;
                }
        default: {
                    SupportViewHolder supportHolder = (SupportViewHolder)holder;
                    List items = this.items;
                    if (position < items.size()) {
                        SupportRequestHolder supportHolderData =  (SupportRequestHolder)items.get(position);
                        // recycled is reset here so that onViewRecycled clears this holder again
                        // later.
                        supportHolder.recycled = false;
                        supportHolder.userId = supportHolderData.userId;
                        supportHolder.itemView.setVisibility(0);
                        supportHolder.itemView.setTag(supportHolderData.userId);
                        SupportClass details = supportHolderData.supportClass;
                        j1_2 binding = supportHolder.binding;
                        // binding.d shows the support text, or a fixed fallback when that text is
                        // null.
                        TextView detailView = (TextView) binding.d;
                        String details1 = details.getSupport_texts();
                        if (details1 != null) {
                            detailView.setText(details1);
                        } else {
                            detailView.setText("No additional details");
                        }
                    
                        long time = 0;
                        RelativeTime timeView = (RelativeTime) binding.e;
                        // The time comes from the holder's state Timestamp and falls back to now
                        // when it is absent or its conversion throws, as for comments.
                        Timestamp date = supportHolderData.state;
                        if (date != null) {
                            try {
                                time = date.toDate().getTime();
                            } catch (Exception e) {
                                time = System.currentTimeMillis();
                            }
                        } else {
                            time = System.currentTimeMillis();
                        }
                    
                        timeView.setReferenceTime(time);
                    
                        String info = details.getSupport_info();
                        if (info != null) {
                            ((TextView) binding.f).setText(info);
                        } else {
                            ((TextView) binding.f).setText("General Support");
                        }
                    
                        String support_userId = details.getSupport_user();
                        // The support user id is resolved through the repository's cache; an empty
                        // id or an empty cached name falls back to getSupport_name, and then to a
                        // string resource.
                        String display_name = TextUtils.isEmpty(support_userId) ? null : ((SupportActivity)supportHolder.callback.activity).repository.cacheManager.getUserName(support_userId);
                        if (!TextUtils.isEmpty(display_name)) {
                            ((TextView) binding.g).setText(display_name);
                        } else {
                            String displayName = details.getSupport_name();
                            if (TextUtils.isEmpty(displayName)) {
                                Context context = supportHolder.context;
                                displayName = context.getString(2131887043);
                            }
                            ((TextView) binding.g).setText(displayName);
                        }
                    
                        // binding.b gets a mode-4 listener carrying the support details, and
                        // binding.c gets a mode-3 handler; both are replaced on every bind.
                        DialogButtonClick deleteListener = new DialogButtonClick(4, supportHolder, details);
                        LinearLayout deleteButton = (LinearLayout)binding.b;
                        deleteButton.setOnClickListener(deleteListener);
                    
                        ViewClickHandler config = new ViewClickHandler(supportHolder, 3);
                        TextView detailTextView = (TextView)binding.c;
                        detailTextView.setOnClickListener(config);
                    }
                    break;
                }
    }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
    // The layout depends only on the adapter's viewType; the type argument is not read.
    switch (this.viewType) {
        case 0: {
                    // Child views are looked up in a fixed chain, and when one is missing, titleId
                    // is set to that view's id and control falls through to the throw; for
                    // example, with the title found but the avatar missing, titleId becomes
                    // avatarId and the message names the avatar resource.
                    View view = CacheUtils.inflate(parent, 2131493070, parent, false);
                    int titleId = R.id.title_text;
                    TextView titleView = (TextView)ViewBindings.findChildViewById(view, titleId);
                    if (titleView != null) {
                        int avatarId = R.id.user_avatar;
                        Circle avatarView = (Circle)ViewBindings.findChildViewById(view, avatarId);
                        if (avatarView != null) {
                            LinearLayout layout = (LinearLayout)view;
                            int timeId = R.id.report_time;
                            RelativeTime reportTime = (RelativeTime)ViewBindings.findChildViewById(view, timeId);
                            if (reportTime != null) {
                                int infoId = R.id.report_info;
                                TextView infoView = (TextView)ViewBindings.findChildViewById(view, infoId);
                                if (infoView != null) {
                                    int usernameId = R.id.username_text;
                                    TextView usernameView = (TextView)ViewBindings.findChildViewById(view, usernameId);
                                    if (usernameView != null) {
                                        // The root LinearLayout fills two slots of the binding
                                        // constructor.
                                        CommentItemBinding binding = new CommentItemBinding(layout, titleView, avatarView, layout, reportTime, infoView, usernameView);
                                        CommentsActivityHolder callback = (CommentsActivityHolder)this.context;
                                        return new ReportedCommentViewHolder(binding, callback);
                                    }
                                    titleId = usernameId;
                                } else {
                                    titleId = infoId;
                                }
                            } else {
                                titleId = timeId;
                            }
                        } else {
                            titleId = avatarId;
                        }
                    }
                    // Reaching here means a required child was missing; if the title itself was
                    // absent, titleId still holds title_text, and getResourceName turns the id
                    // into a readable name for the message.
                    String resName = view.getResources().getResourceName(titleId);
                    String message = "Missing required view with ID: " + resName;
                    throw new NullPointerException(message);
                }
        case 1: {
                    // This follows the same lookup chain as the comment row, but two of the child
                    // ids are written as raw numbers instead of R.id names.
                    View view = CacheUtils.inflate(parent, R.layout.d_chat_reply, parent, false);
                    int titleId = R.id.title_text;
                    TextView titleView = (TextView)ViewBindings.findChildViewById(view, titleId);
                    if (titleView != null) {
                        int avatarId = 2131296755;
                        Circle avatarView = (Circle)ViewBindings.findChildViewById(view, avatarId);
                        if (avatarView != null) {
                            LinearLayout layout = (LinearLayout)view;
                            int timeId = R.id.report_time;
                            RelativeTime reportTime = (RelativeTime)ViewBindings.findChildViewById(view, timeId);
                            if (reportTime != null) {
                                int infoId = R.id.report_info;
                                TextView infoView = (TextView)ViewBindings.findChildViewById(view, infoId);
                                if (infoView != null) {
                                    int usernameId = 2131297461;
                                    TextView usernameView = (TextView)ViewBindings.findChildViewById(view, usernameId);
                                    if (usernameView != null) {
                                        ChatRowBinding binding = new ChatRowBinding(layout, titleView, avatarView, layout, reportTime, infoView, usernameView);
                                        AccountBinding listener = (AccountBinding)this.context;
                                        return new UserViewHolder(binding, listener);
                                    }
                                    titleId = usernameId;
                                } else {
                                    titleId = infoId;
                                }
                            } else {
                                titleId = timeId;
                            }
                        } else {
                            titleId = avatarId;
                        }
                    }
                    String resName = view.getResources().getResourceName(titleId);
                    String message = "Missing required view with ID: " + resName;
                    throw new NullPointerException(message);
                }
        default: {
                    View view = CacheUtils.inflate(parent, 2131493090, parent, false);
                    int titleId = R.id.title_text;
                    TextView titleView = (TextView)ViewBindings.findChildViewById(view, titleId);
                    if (titleView != null) {
                        LinearLayout layout = (LinearLayout)view;
                        int detailId = R.id.support_info;
                        TextView detailView = (TextView)ViewBindings.findChildViewById(view, detailId);
                        if (detailView != null) {
                            int timeId = R.id.support_time;
                            RelativeTime timeView = (RelativeTime)ViewBindings.findChildViewById(view, timeId);
                            if (timeView != null) {
                                int nameId = R.id.support_username;
                                TextView nameView = (TextView)ViewBindings.findChildViewById(view, nameId);
                                if (nameView != null) {
                                    // This last lookup reuses titleId, so if that view is missing,
                                    // the id already in titleId is the one the message names.
                                    titleId = 2131297295;
                                    TextView usernameView = (TextView)ViewBindings.findChildViewById(view, titleId);
                                    if (usernameView != null) {
                                        j1_2 binding = new j1_2(layout, titleView, layout, detailView, timeView, nameView, usernameView);
                                        CommentsActivityHolder callback = (CommentsActivityHolder)this.context;
                                        return new SupportViewHolder(binding, callback);
                                    }
                                } else {
                                    titleId = nameId;
                                }
                            } else {
                                titleId = timeId;
                            }
                        } else {
                            titleId = detailId;
                        }
                    }
                    String resName = view.getResources().getResourceName(titleId);
                    String message = "Missing required view with ID: " + resName;
                    throw new NullPointerException(message);
                }
    }
}

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        switch (this.viewType) {
            case 0:
                ReportedCommentViewHolder commentHolder = (ReportedCommentViewHolder) holder;
                CommentItemBinding binding = commentHolder.binding;
                // The deleted flag makes clearing run once per bind; onBindViewHolder sets it back
                // to false.
                if (!commentHolder.deleted) {
                    commentHolder.deleted = true;
                    commentHolder.commentId = null;
                    commentHolder.reportedComment = null;
                    commentHolder.deleting = false;
                    commentHolder.itemView.setVisibility(0);
                    try {
                        CommentsActivityHolder callback = commentHolder.callback;
                        Circle view = binding.avatar;
                        if (view != null) {
                            RequestManager glideManager = ((ReportedCommentsActivity) callback.activity).glideManager;
                            // Clearing through Glide cancels any pending load into this avatar, so
                            // a late image can't land on the row's next entry.
                            if (glideManager != null) {
                                /* Library code (glide, inlined body of RequestManager.clear(View)): out of the build, see README.
                                com.bumptech.glide.k_2 target = new com.bumptech.glide.k_2(view);
                                glideManager.n(target);
                                */
                                glideManager.clear(view);
                            }
                        }
                        // The drawable, tag and both listeners are dropped so the recycled view
                        // keeps no reference to the old comment; any exception here is swallowed.
                        view.setImageDrawable(null);
                        view.setTag(null);
                        binding.container.setOnClickListener(null);
                        TextView viewContainer = binding.button;
                        viewContainer.setOnClickListener(null);
                    } catch (Exception e) {
                        // se ignora la excepción
                    }
                }
                break;

            case 1:
                UserViewHolder userHolder = (UserViewHolder) holder;
                ChatRowBinding binding2 = userHolder.binding;
                // This is the same one-shot guard, using loading, which onBindViewHolder sets back
                // to false.
                if (!userHolder.loading) {
                    userHolder.loading = true;
                    userHolder.selected = false;
                    userHolder.lastUserId = null;
                    try {
                        AccountBinding listener = userHolder.itemListener;
                        Circle view = binding2.avatar;
                        if (view != null) {
                            RequestManager glideManager = ((ReportedUsersActivity) listener.activity).glideRequests;
                            if (glideManager != null) {
                                /* Library code (glide, inlined body of RequestManager.clear(View)): out of the build, see README.
                                com.bumptech.glide.k_2 target = new com.bumptech.glide.k_2(view);
                                glideManager.n(target);
                                */
                                glideManager.clear(view);
                            }
                        }
                        view.setImageDrawable(null);
                        view.setTag(null);
                        binding2.container.setOnClickListener(null);
                        TextView container = binding2.button;
                        container.setOnClickListener(null);
                    } catch (Exception e) {
                        // se ignora la excepción
                    }
                }
                break;

            default:
                SupportViewHolder supportHolder = (SupportViewHolder) holder;
                j1_2 view = supportHolder.binding;
                // Support rows load no images, so only the two listeners are detached.
                if (!supportHolder.recycled) {
                    supportHolder.recycled = true;
                    supportHolder.userId = null;
                    try {
                        LinearLayout container = (LinearLayout) view.b;
                        container.setOnClickListener(null);
                        TextView textView = (TextView) view.c;
                        textView.setOnClickListener(null);
                    } catch (Exception e) {
                        // se ignora la excepción
                    }
                }
                break;
        }
    }


}
