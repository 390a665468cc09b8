/*
 * Row holder in the donation package, built from an AppDatabase binding whose root is a
 * LinearLayout. The constructor shows the avatar with a default drawable and makes the container
 * clickable and focusable with the theme's selectableItemBackground, so taps get standard touch
 * feedback. The colour constants are parsed once when the class loads, and selected starts false.
 */
package donation;

import binding.AppDatabase;

import androidx.lifecycle.I_2;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.chat.chinadating.java.Circle;

import androidx.recyclerview.widget.RecyclerView;

public final class RankViewHolder extends RecyclerView.ViewHolder {
    public static final int GOLD_COLOR = Color.parseColor("#FFD700");
    public static final int SILVER_COLOR = Color.parseColor("#C0C0C0");
    public static final int BRONZE_COLOR = Color.parseColor("#CD7F32");
    public static final int GRAY_COLOR = Color.parseColor("#808080");
    public final AppDatabase binding;
    public final I_2 owner;
    public boolean selected = false;
    public final Context context;

    public RankViewHolder(AppDatabase bindingVar, I_2 observer) {
        super((LinearLayout) bindingVar.root);
        this.binding = bindingVar;
        this.owner = observer;
        this.context = ((LinearLayout) bindingVar.root).getContext();
        TypedValue outValue = new TypedValue();

        Circle imageView = (Circle) bindingVar.avatar;
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(2131231076);

        LinearLayout linearLayout = (LinearLayout) bindingVar.container;
        linearLayout.setClickable(true);
        linearLayout.setFocusable(true);
        // With resolveRefs true, resolveAttribute fills outValue.resourceId with the drawable the
        // theme points at, which then becomes the container background.
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        linearLayout.setBackgroundResource(outValue.resourceId);
    }
}
