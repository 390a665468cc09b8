package layouts;

import android.widget.Button;
import android.widget.RadioGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

/** View binding of R.layout.activity_language_selection (LanguageSelectionActivity). */
public final class ActivityLanguageSelectionBinding {

    public final CoordinatorLayout first;
    public final Button second;
    public final RadioGroup third;
    public final Toolbar fourth;

    public ActivityLanguageSelectionBinding(CoordinatorLayout first, Button second, RadioGroup third, Toolbar fourth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }
}
