/*
 * Feeds a list of users to a RecyclerView on the search screen. It builds each row's binding by
 * hand and fills it with the user's name, an avatar and a click handler. The adapter holds the
 * activity weakly but gives each holder a strong reference at creation. Binding reads the
 * activity's resumed, destroyed and image-cache state to choose an avatar. Recycling undoes what
 * binding set up: it marks the holder recycled, clears its user id, cancels Glide loads, and drops
 * the image, tag and click listener, so a reused row shows nothing stale.
 */
package app.tasks;

import app.listeners.ViewClickHandler;

import app.auth.tasks.ActivityCommentsBinding;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.chat.chinadating.R;
import com.chat.chinadating.Extend.SearchActivity;
import com.chat.chinadating.Users.UsersClass;
import com.chat.chinadating.java.Circle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;


import androidx.recyclerview.widget.RecyclerView;

import views.ViewFinder;
import androidx.viewbinding.ViewBindings;
import util.CacheUtils;

public final class UserListAdapter
        extends RecyclerView.Adapter {

    /**
     * This is the caller's list itself, not a copy, so the caller's changes show here.
     * getItemCount treats null as an empty list.
     */
    public final List<UsersClass> users;
    /**
     * Weak, so the adapter alone does not keep a finished activity in memory.
     */
    public final WeakReference<SearchActivity> activityRef;

    public UserListAdapter(
            ArrayList<UsersClass> users,
            SearchActivity activity) {
        this.users = users;
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public final int getItemCount() {
        return (users != null) ? users.size() : 0;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = CacheUtils.inflate(parent, 2131492952, parent, false);
        // missingId tracks the lookup in progress, so the exception names the child that was not
        // found. If timg is found but the name view is not, it already holds the second id.
        int missingId = R.id.timg;
        Circle circle = (Circle) ViewBindings.findChildViewById(view, R.id.timg);
        if (circle != null) {
            LinearLayout layout = (LinearLayout) view;
            missingId = 2131297482;
            TextView nameView = (TextView) ViewBindings.findChildViewById(view, 2131297482);
            if (nameView != null) {
                ActivityCommentsBinding binding =
                        new ActivityCommentsBinding(layout, circle, layout, nameView, 12);
                return new UserViewHolder(binding, activityRef.get());
            }
        }
        // Reached only when a required child is absent; throwing here avoids building a holder
        // with null views.
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void onBindViewHolder(
            RecyclerView.ViewHolder holder,
            int position) {
        UserViewHolder holder_ = (UserViewHolder) holder;
        // A null list or an out-of-range position binds nothing and leaves the row as it was.
        if ((users == null) ||
                (position < 0) ||
                (position >= users.size())) return;
        UsersClass user = users.get(position);
        if ((user == null) ||
                (holder_.binding == null) ||
                (holder_.context == null)) return;
        // Clears the mark set by onViewRecycled and records the user id on both the holder and the
        // row's tag.
        holder_.recycled.set(false);
        holder_.userId = user.getUser_uid();
        holder_.itemView.setVisibility(View.VISIBLE);
        holder_.itemView.setTag(holder_.userId);
        String userName;
        if (user.getUser_name() != null) {
            userName = user.getUser_name();
        } else {
            userName = "Unknown User";
        }
        ((TextView) holder_.binding.nameText).setText(userName);
        String image = user.getUser_image();
        // The literal "thumb" is treated as empty in both fields. Example: an image of "thumb"
        // with an empty thumb falls through to the cache lookup below.
        if (TextUtils.isEmpty(image) || "thumb".equals(image)) {
            image = user.getUser_thumb();
        }
        if (TextUtils.isEmpty(image) || "thumb".equals(image)) {
            // Fall back to a cached image for this user, otherwise the placeholder.
            String userId = user.getUser_uid();
            Circle avatar = (Circle) holder_.binding.avatar;
            SearchActivity activity = holder_.activity;
            // The cache is read only while the activity is resumed and not destroyed; otherwise,
            // or for a blank id, the placeholder is shown.
            if (!SearchActivity.isBlank(userId) && avatar != null
                    && activity.resumed.get() && !activity.destroyed.get()) {
                String cachedImage = (String) activity.imageCache.get(userId);
                if (!SearchActivity.isBlank(cachedImage)) {
                    activity.loadImage(cachedImage, avatar);
                } else {
                    avatar.setImageResource(R.drawable.user_placeholder);
                }
            } else if (avatar != null) {
                avatar.setImageResource(R.drawable.user_placeholder);
            }
        } else {
            holder_.activity.loadImage(image, (Circle) holder_.binding.avatar);
        }
        ((LinearLayout) holder_.binding.container).setOnClickListener(new ViewClickHandler(holder_, 17));
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        UserViewHolder holder_ = (UserViewHolder) holder;
        holder_.recycled.set(true);
        holder_.userId = null;
        // Wrapped so that a failure while clearing one row does not stop recycling; any exception
        // is ignored.
        if (holder_.binding != null &&
                holder_.activity != null) {
            try {
                RequestManager requestManager = holder_.activity.glide;
                if (requestManager != null) {
                    requestManager.clear((Circle) holder_.binding.avatar);
                }
                ((Circle) holder_.binding.avatar).setImageDrawable(null);
                ((Circle) holder_.binding.avatar).setTag(null);
                ((LinearLayout) holder_.binding.container).setOnClickListener(null);
            } catch (Exception ignored) {
            }
        }
        // Clears the timg view again through the adapter's weak reference. This also covers a
        // holder whose own activity reference was null when it was created.
        SearchActivity activity = activityRef.get();
        if (activity != null) {
            ImageView iv = (ImageView) holder_.itemView.findViewById(R.id.timg);
            if (iv != null) {
                RequestManager requestManager = activity.glide;
                if (requestManager != null) {
                    requestManager.clear(iv);
                }
            }
        }
    }
}
