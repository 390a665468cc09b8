/*
 * Holds one user row: its binding, the search activity and its context, the bound user id, and a
 * recycled flag that the adapter resets on bind and sets on recycle. The constructor puts the
 * placeholder on the avatar and makes the container clickable and focusable with the theme's
 * selectable background, so a fresh row looks complete before any bind.
 */
package app.tasks;

import app.auth.tasks.ActivityCommentsBinding;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.chat.chinadating.R;
import com.chat.chinadating.Extend.SearchActivity;
import com.chat.chinadating.java.Circle;

import java.util.concurrent.atomic.AtomicBoolean;

import androidx.recyclerview.widget.RecyclerView;

public final class UserViewHolder
        extends RecyclerView.ViewHolder {

    public final SearchActivity activity;
    public final Context context;
    /**
     * Atomic, like the volatile userId below, so reads from other threads see the latest recycle
     * state and bound user.
     */
    public final AtomicBoolean recycled = new AtomicBoolean(false);
    public volatile String userId;
    public final ActivityCommentsBinding binding;
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public UserViewHolder(
            ActivityCommentsBinding view,
            SearchActivity activity) {
        super((LinearLayout) view.root);
        binding = view;
        this.activity = activity;
        context = itemView.getContext();
        if (context != null) {
            ((Circle) binding.avatar).setVisibility(View.VISIBLE);
            ((Circle) binding.avatar).setImageResource(R.drawable.user_placeholder);
            ((LinearLayout) binding.container).setClickable(true);
            ((LinearLayout) binding.container).setFocusable(true);
            // With true, resolveAttribute follows references, so resourceId holds the drawable
            // behind the theme's selectable background.
            TypedValue outValue = new TypedValue();
            context.getTheme().resolveAttribute(
                    android.R.attr.selectableItemBackground, outValue, true);
            ((LinearLayout) binding.container).setBackgroundResource(outValue.resourceId);
        }
    }
}
