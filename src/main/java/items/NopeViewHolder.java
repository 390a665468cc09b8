/*
 * Sets up each Nopes row once, when its holder is created. The avatar is shown with a placeholder
 * drawable, and the discard view becomes clickable and focusable with the theme's selectable
 * background, so later binds only fill in data. The context comes from the row's root view.
 */
package items;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.DelegatingCallback;

import binding.NopeItemViews;

import com.chat.chinadating.R;
import com.chat.chinadating.java.Circle;

// Row holder of the Nopes list: the row views, the screen's callback, and the recycled/loading flags the adapter keeps.
public final class NopeViewHolder extends RecyclerView.ViewHolder {
    public final NopeItemViews views;
    public final DelegatingCallback callback;
    public final Context context;
    public boolean bound = false, loading = false;

    public NopeViewHolder(NopeItemViews views, DelegatingCallback callback) {
        super(views.root);
        this.views = views;
        this.callback = callback;
        this.context = views.root.getContext();

        Circle avatar = views.avatar;
        View discard = views.actionView;

        avatar.setVisibility(View.VISIBLE);
        avatar.setImageResource(R.drawable.ic_cookie_passport);

        discard.setClickable(true);
        discard.setFocusable(true);

        // Passing true to resolveAttribute follows references, so resourceId holds the drawable
        // behind selectableItemBackground.
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        discard.setBackgroundResource(outValue.resourceId);
    }
}
