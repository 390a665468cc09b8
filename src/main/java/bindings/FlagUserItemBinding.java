/*
 * Groups the views of one user-search row (avatar, a more button, and name, email and id labels
 * inside a row layout) for the adapter that fills it. The constructor stores each view unchanged
 * with no null checks.
 */
package bindings;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.chat.chinadating.java.Circle;

/** View binding of the admin user-search row, R.layout.item_user_list_2 (UserListAdapter mode 0, ProfileEditPresenter). */
public final class FlagUserItemBinding {
    public final LinearLayout root;
    public final TextView moreButton;
    public final Circle avatar;
    public final LinearLayout rowLayout;
    public final TextView nameText;
    public final TextView emailText;
    public final TextView idText;

    /**
     * Four of the parameters are TextViews (moreButton, nameText, emailText, idText), so a call
     * with two of them swapped still compiles and shows text in the wrong place.
     */
    public FlagUserItemBinding(LinearLayout root, TextView moreButton, Circle avatar, LinearLayout rowLayout,
            TextView nameText, TextView emailText, TextView idText) {
        this.root = root;
        this.moreButton = moreButton;
        this.avatar = avatar;
        this.rowLayout = rowLayout;
        this.nameText = nameText;
        this.emailText = emailText;
        this.idText = idText;
    }
}
