/*
 * Prepares one Visitors row before binding. The avatar is shown with a fixed drawable, and the
 * action text is made clickable and focusable with the theme's selectable background for touch
 * feedback.
 */
package visits;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.holder.TypedHolder;

import com.chat.chinadating.java.Circle;

import databinding.NopeItemViews;

// Row holder of the Visitors list: the row views, the screen's callback, and the recycled/loaded flags the adapter keeps.
public final class ReportedItemController extends RecyclerView.ViewHolder {
    public final NopeItemViews views;
    public final TypedHolder host;
    public final Context context;
    /**
     * Both start false; the row's click listeners act only while recycled is false.
     */
    public boolean recycled = false, loaded = false;

    public ReportedItemController(NopeItemViews views, TypedHolder host) {
        super(views.root);
        this.views = views;
        this.host = host;
        this.context = views.root.getContext();

        Circle avatar = views.avatar;
        View action = views.actionText;

        avatar.setVisibility(View.VISIBLE);
        avatar.setImageResource(2131231076);

        action.setClickable(true);
        action.setFocusable(true);

        TypedValue outValue = new TypedValue();
        // Passing true for resolveRefs follows attribute references down to the drawable's
        // resource id.
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        action.setBackgroundResource(outValue.resourceId);
    }
}
