/*
 * Inflates the delete-account layout and keeps references to its views, so the activity finds each
 * one only once. The cast assumes the layout's root is a LinearLayout, and the caller must set
 * getRoot() as its content view.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.chat.chinadating.R;

/** View binding of R.layout.activity_delete (DeleteActivity): the delete button, the "delete my data only" link, the status card. */
public final class ActivityCommentsBinding {

    public final LinearLayout root;
    public final TextView deleteLink;
    public final Button deleteButton;
    public final CardView statusCard;

    public ActivityCommentsBinding(LinearLayout root, TextView deleteLink, Button deleteButton, CardView statusCard) {
        this.root = root;
        this.deleteLink = deleteLink;
        this.deleteButton = deleteButton;
        this.statusCard = statusCard;
    }

    public static ActivityCommentsBinding inflate(LayoutInflater inflater) {
        // With a null parent and attachToRoot false, the view is not added anywhere, and its root
        // layout parameters are not resolved against a parent.
        View view = inflater.inflate(R.layout.activity_delete, null, false);
        return new ActivityCommentsBinding((LinearLayout) view, view.findViewById(R.id.deleteLink),
                view.findViewById(R.id.deleteButton), view.findViewById(R.id.statusCard));
    }

    public LinearLayout getRoot() {
        return root;
    }
}
