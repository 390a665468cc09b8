package databinding;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

/** View binding of R.layout.activity_notification (NotificationActivity). */
public final class ActivityNotificationBinding {

    public final CoordinatorLayout root;
    public final SwitchCompat switchAlertChats;
    public final SwitchCompat switchAlertLikes;
    public final SwitchCompat switchAlertMatches;
    public final SwitchCompat switchAlertVisits;
    public final Toolbar toolbar;

    public ActivityNotificationBinding(CoordinatorLayout root, SwitchCompat switchAlertChats, SwitchCompat switchAlertLikes, SwitchCompat switchAlertMatches, SwitchCompat switchAlertVisits, Toolbar toolbar) {
        this.root = root;
        this.switchAlertChats = switchAlertChats;
        this.switchAlertLikes = switchAlertLikes;
        this.switchAlertMatches = switchAlertMatches;
        this.switchAlertVisits = switchAlertVisits;
        this.toolbar = toolbar;
    }
}
