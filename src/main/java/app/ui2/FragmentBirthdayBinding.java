package app.ui2;

import android.view.View;
import android.widget.ScrollView;

/** View binding of BirthdayFragment (layout fragment_birthday): day, month, year pickers and the age text. */
public final class FragmentBirthdayBinding {
    public final ScrollView root;
    public final View first;
    public final View second;
    public final View third;
    public final View fourth;
    public final int kind;

    public FragmentBirthdayBinding(ScrollView root, View first, View second, View third, View fourth, int kind) {
        this.root = root;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.kind = kind;
    }
}
