/*
 * Holds the views of one favorites row and prepares them once, at construction. The avatar is made
 * visible with a placeholder image, and the action view is made clickable and focusable.
 * FavoriteMenuClickListener reads isBusy to ignore clicks.
 */
package app.favorites;

import binding.NopeItemViews;

import refs.ActivityRef;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

import com.chat.chinadating.java.Circle;

import androidx.recyclerview.widget.RecyclerView;

public final class FavoriteViewHolder extends RecyclerView.ViewHolder {
    public final NopeItemViews binding;
    public final ActivityRef listener;
    public final Context context;
    public boolean isBusy = false;
    public boolean isChecked = false;

    public FavoriteViewHolder(NopeItemViews nopeItemViews, ActivityRef activityRef) {
        super(nopeItemViews.root);
        this.binding = nopeItemViews;
        this.listener = activityRef;
        this.context = nopeItemViews.root.getContext();
        Circle circle = nopeItemViews.avatar;
        circle.setVisibility(0);
        circle.setImageResource(2131231076);
        View view = nopeItemViews.actionView;
        view.setClickable(true);
        view.setFocusable(true);
        // resolveAttribute with resolveRefs true fills resourceId with the drawable the current
        // theme points at, so the row background follows the theme.
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(16843534, typedValue, true);
        view.setBackgroundResource(typedValue.resourceId);
    }
}
