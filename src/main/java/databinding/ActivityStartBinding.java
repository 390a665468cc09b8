package databinding;

import android.widget.Button;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;

/** View binding of R.layout.activity_start (StartActivity). */
public final class ActivityStartBinding {

    public final ConstraintLayout root;
    public final Button primaryButton;
    public final Button secondaryButton;
    public final TextView secondLink;
    public final TextView firstLink;

    public ActivityStartBinding(ConstraintLayout root, Button primaryButton, Button secondaryButton, TextView secondLink, TextView firstLink) {
        this.root = root;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
        this.secondLink = secondLink;
        this.firstLink = firstLink;
    }
}
