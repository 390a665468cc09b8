package H1;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.chat.chinadating.R;
import com.chat.chinadating.java.Carousel;

/** View binding of R.layout.activity_profile (ProfileActivity): photo carousel, toolbar and the message action. */
public final class ProfileBinding {

    public final CoordinatorLayout root;
    public final Carousel carousel;
    public final Toolbar toolbar;
    public final LinearLayout actionLayout;

    public ProfileBinding(CoordinatorLayout root, Carousel carousel, Toolbar toolbar, LinearLayout actionLayout) {
        this.root = root;
        this.carousel = carousel;
        this.toolbar = toolbar;
        this.actionLayout = actionLayout;
    }

    public static ProfileBinding inflate(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.activity_profile, null, false);
        return new ProfileBinding((CoordinatorLayout) view, view.findViewById(R.id.carousel),
                view.findViewById(R.id.toolbar), view.findViewById(R.id.actionLayout));
    }

    public CoordinatorLayout getRoot() {
        return root;
    }
}
