/*
 * Binds the views of one inflated donator row. bind looks up the four required children in turn,
 * and the first missing one ends the lookups with an exception. The row view itself serves as both
 * root and container, so it must be a LinearLayout.
 */
package binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.chat.chinadating.R;
import com.chat.chinadating.java.Circle;

// View binding of a donator row (R.layout.item_blacklist): rank, amount, avatar and name in a clickable row.
public final class AppDatabase {
    public final LinearLayout root;
    public final Circle avatar;
    public final LinearLayout container;
    public final TextView rankText;
    public final TextView amountText;
    public final TextView nameText;

    public AppDatabase(LinearLayout root, Circle avatar, LinearLayout container, TextView rankText, TextView amountText, TextView nameText) {
        this.root = root;
        this.avatar = avatar;
        this.container = container;
        this.rankText = rankText;
        this.amountText = amountText;
        this.nameText = nameText;
    }

    public static AppDatabase bind(View view) {
        // id is reassigned before each lookup, so when one lookup fails it still holds that view's
        // id for the exception message.
        int id = R.id.donator_avatar;
        Circle avatar = (Circle) ViewBindings.findChildViewById(view, id);
        if (avatar != null) {
            id = R.id.donator_rank;
            TextView rankText = (TextView) ViewBindings.findChildViewById(view, id);
            if (rankText != null) {
                id = R.id.donator_amount;
                TextView amountText = (TextView) ViewBindings.findChildViewById(view, id);
                if (amountText != null) {
                    id = R.id.donator_name;
                    TextView nameText = (TextView) ViewBindings.findChildViewById(view, id);
                    if (nameText != null) {
                        // root and container are the same view object, passed twice.
                        LinearLayout root = (LinearLayout) view;
                        return new AppDatabase(root, avatar, root, rankText, amountText, nameText);
                    }
                }
            }
        }
        // Reached only when a lookup returned null; getResourceName turns the failing id into its
        // resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
