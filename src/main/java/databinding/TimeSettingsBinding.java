/*
 * Holds the views of the update-frequency screen: three cards for the frequent, balanced and
 * battery-saving choices, each with a title, subtitle and detail text, plus the toolbar under a
 * coordinator root. The constructor only stores its fourteen arguments and does no lookup, so the
 * caller supplies each view.
 */
package databinding;

import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

/** View binding of R.layout.activity_time_settings (TimeSettingsActivity). */
public final class TimeSettingsBinding {

    public final CoordinatorLayout root;
    /**
     * The constructor's parameters are grouped by role (cards, subtitles, titles, details), with
     * the same choice order inside each group. Because many parameters share a type, swapping two
     * of them still compiles but binds the wrong view.
     */
    public final CardView balancedCard;
    public final CardView batterySavingCard;
    public final CardView frequentCard;
    public final TextView balancedSubtitle;
    public final TextView batterySavingSubtitle;
    public final TextView frequentSubtitle;
    public final TextView balancedTitle;
    public final TextView batterySavingTitle;
    public final TextView frequentTitle;
    public final TextView balancedDetail;
    public final TextView batterySavingDetail;
    public final TextView frequentDetail;
    public final Toolbar toolbar;

    public TimeSettingsBinding(CoordinatorLayout root, CardView balancedCard, CardView batterySavingCard,
            CardView frequentCard, TextView balancedSubtitle, TextView batterySavingSubtitle,
            TextView frequentSubtitle, TextView balancedTitle, TextView batterySavingTitle,
            TextView frequentTitle, TextView balancedDetail, TextView batterySavingDetail,
            TextView frequentDetail, Toolbar toolbar) {
        this.root = root;
        this.balancedCard = balancedCard;
        this.batterySavingCard = batterySavingCard;
        this.frequentCard = frequentCard;
        this.balancedSubtitle = balancedSubtitle;
        this.batterySavingSubtitle = batterySavingSubtitle;
        this.frequentSubtitle = frequentSubtitle;
        this.balancedTitle = balancedTitle;
        this.batterySavingTitle = batterySavingTitle;
        this.frequentTitle = frequentTitle;
        this.balancedDetail = balancedDetail;
        this.batterySavingDetail = batterySavingDetail;
        this.frequentDetail = frequentDetail;
        this.toolbar = toolbar;
    }
}
