/*
 * Holds the views of one settings screen as final references: the coordinator root, four cards, an
 * option row with a frequency icon, name and details text, a permission status label, three link
 * labels and the toolbar. The constructor only stores each argument in its field, with no lookup
 * and no null check, so every view must already exist when the binding is built.
 */
package bindings;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

/** View binding of R.layout.activity_application_settings (ApplicationSettingsActivity). */
public final class ActivitySettingsBinding {

    public final CoordinatorLayout root;
    public final CardView extraCard;
    public final ImageView frequencyIcon;
    public final CardView secondCard;
    public final TextView permissionStatus;
    public final CardView thirdCard;
    public final CardView firstCard;
    public final LinearLayout optionRow;
    public final TextView frequencyDetails;
    public final TextView firstLink;
    public final TextView secondLink;
    public final TextView thirdLink;
    public final TextView frequencyName;
    public final Toolbar toolbar;

    /**
     * Cards and text views are interleaved in the parameter list, and six of the parameters are
     * TextViews, so two swapped text arguments still compile and bind the wrong labels. The call
     * must follow this exact order.
     */
    public ActivitySettingsBinding(CoordinatorLayout root, CardView extraCard, ImageView frequencyIcon, CardView secondCard, TextView permissionStatus, CardView thirdCard, CardView firstCard, LinearLayout optionRow, TextView frequencyDetails, TextView firstLink, TextView secondLink, TextView thirdLink, TextView frequencyName, Toolbar toolbar) {
        this.root = root;
        this.extraCard = extraCard;
        this.frequencyIcon = frequencyIcon;
        this.secondCard = secondCard;
        this.permissionStatus = permissionStatus;
        this.thirdCard = thirdCard;
        this.firstCard = firstCard;
        this.optionRow = optionRow;
        this.frequencyDetails = frequencyDetails;
        this.firstLink = firstLink;
        this.secondLink = secondLink;
        this.thirdLink = thirdLink;
        this.frequencyName = frequencyName;
        this.toolbar = toolbar;
    }
}
