package app.ui2;

import android.view.View;
import android.widget.ScrollView;

/** View binding of AccountFragment (layout fragment_account): the root and the create-account button. */
public final class FragmentAccountBinding {
    public final ScrollView root;
    public final View first;

    public FragmentAccountBinding(ScrollView root, View first) {
        this.root = root;
        this.first = first;
    }
}
