/*
 * View holder that prepares its row on construction. The avatar is shown with a default drawable.
 * The action view becomes clickable and focusable and gets the theme's selectable background for
 * touch feedback. busy starts false; click listeners check it to ignore taps.
 */
package app.screens;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

import androidx.lifecycle.I_2;

import binding.NopeItemViews;

import com.chat.chinadating.java.Circle;

import androidx.recyclerview.widget.RecyclerView;

public final class CircleViewHolder extends RecyclerView.ViewHolder {
    public final NopeItemViews binding;
    public final I_2 lifecycleOwner;
    public final Context context;
    public boolean busy;
    public boolean highlighted;

    public CircleViewHolder(NopeItemViews binding, I_2 lifecycleOwner) {
        super(binding.root);
        this.busy = false;
        this.highlighted = false;
        this.binding = binding;
        this.lifecycleOwner = lifecycleOwner;
        Context ctx = binding.root.getContext();
        this.context = ctx;
        Circle avatar = binding.avatar;
        avatar.setVisibility(View.VISIBLE);
        avatar.setImageResource(2131231076);
        View clickTarget = binding.actionView;
        clickTarget.setClickable(true);
        clickTarget.setFocusable(true);

        TypedValue ripple = new TypedValue();
        // Passing true resolves attribute references, so resourceId names the actual drawable.
        ctx.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, ripple, true);
        clickTarget.setBackgroundResource(ripple.resourceId);
    }
}
