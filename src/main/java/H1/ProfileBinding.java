/*
 * Wraps the inflated profile screen layout in a binding object and resolves one row per entry of
 * FIELDS. inflate builds the view tree and passes its carousel, toolbar and action layout to the
 * constructor. The constructor then looks up each field row by its tag and keeps the row and its
 * value text at the same index as the field name. A caller reaches the views for FIELDS[i] through
 * fieldLayouts[i] and fieldTexts[i].
 */
package H1;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.chat.chinadating.R;
import com.chat.chinadating.java.Carousel;

/**
 * View binding of R.layout.activity_profile (ProfileActivity): photo carousel, toolbar, the message action, and a row
 * (container and value) for each profile field of FIELDS (user_ + suffix: the name, the age, the city, and the fields
 * that ProfileEditActivity edits).
 */
public final class ProfileBinding {
    /**
     * The order of this array fixes the index of each row in fieldLayouts and fieldTexts. Each
     * name must match the tag of a row in the layout.
     */
    public static final String[] FIELDS = {"name", "birthage", "city", "about", "activities", "appearance", "bodyart",
            "bodytype", "books", "company", "drinking", "education", "ethnicity", "eyecolor", "eyewear", "feature",
            "haircolor", "height", "income", "interests", "jobtitle", "language", "living", "looking", "marital", "movies",
            "musics", "religion", "relocation", "seeking", "sexual", "smoking", "sports", "starsign", "tvshows", "weight"};

    public final CoordinatorLayout root;
    public final Carousel carousel;
    public final Toolbar toolbar;
    public final LinearLayout actionLayout;
    /**
     * Both arrays are sized from FIELDS, so they always hold exactly one slot per field name.
     */
    public final View[] fieldLayouts = new View[FIELDS.length];
    public final TextView[] fieldTexts = new TextView[FIELDS.length];

    public ProfileBinding(CoordinatorLayout root, Carousel carousel, Toolbar toolbar, LinearLayout actionLayout) {
        this.root = root;
        this.carousel = carousel;
        this.toolbar = toolbar;
        this.actionLayout = actionLayout;
        for (int i = 0; i < FIELDS.length; i++) {
            // findViewWithTag compares tags with equals, so each row's tag has to be the plain
            // field string, for example "city". A name with no tagged row gives null here, and the
            // cast on the next line then throws.
            fieldLayouts[i] = root.findViewWithTag(FIELDS[i]);
            // The value text is taken as the row's second child (index 1), so every tagged row
            // must be a ViewGroup whose child at index 1 is a TextView.
            fieldTexts[i] = (TextView) ((ViewGroup) fieldLayouts[i]).getChildAt(1);
        }
    }

    public static ProfileBinding inflate(LayoutInflater inflater) {
        // There is no parent and attachToRoot is false, so the returned view is the layout's own
        // root, and that root has to be a CoordinatorLayout for the cast below.
        View view = inflater.inflate(R.layout.activity_profile, null, false);
        return new ProfileBinding((CoordinatorLayout) view, view.findViewById(R.id.carousel),
                view.findViewById(R.id.toolbar), view.findViewById(R.id.actionLayout));
    }

    public CoordinatorLayout getRoot() {
        return root;
    }
}
