/*
 * Holds the views of one loves row, built from a NopeItemViews binding, along with the listener
 * reference, the row's context and two flags used by click handlers. The constructor prepares the
 * row once. The avatar becomes visible with the default creator icon. The action view is made
 * clickable and focusable and gets the theme's selectable background, so a tap shows feedback.
 */
package app.loves;

import refs.ActivityRef;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

import binding.NopeItemViews;

import com.chat.chinadating.R;
import com.chat.chinadating.java.Circle;

import androidx.recyclerview.widget.RecyclerView;

public final class LovesViewHolder extends RecyclerView.ViewHolder {

    public final NopeItemViews itemBinding;
    /**
     * LovesClickListener reads busy and ignores any click while it is true.
     */
    public boolean busy = false, pending = false;
    public final ActivityRef listener;
    public final Context context;

    public LovesViewHolder(NopeItemViews itemBinding,
                           ActivityRef listener) {
        super(itemBinding.root);
        this.itemBinding = itemBinding;
        this.listener = listener;
        this.context = itemBinding.root.getContext();

        Circle avatar = itemBinding.avatar;
        View get = itemBinding.actionView;

        avatar.setVisibility(View.VISIBLE);
        avatar.setImageResource(R.drawable.creator_icon);

        get.setClickable(true);
        get.setFocusable(true);

        TypedValue outValue = new TypedValue();
        // Passing true resolves references, so outValue.resourceId holds the drawable that
        // setBackgroundResource applies next.
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        get.setBackgroundResource(outValue.resourceId);

    }
}
