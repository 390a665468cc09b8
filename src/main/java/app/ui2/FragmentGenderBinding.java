package app.ui2;

import android.view.View;
import android.widget.ScrollView;

/** View binding of GenderFragment (layout fragment_gender): female button, male button, the radio group. */
public final class FragmentGenderBinding {
    public final ScrollView root;
    public final View first;
    public final View second;
    public final View third;
    public final int kind;

    public FragmentGenderBinding(ScrollView root, View first, View second, View third, int kind) {
        this.root = root;
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }
}
