/*
 * Holds the administration screen's views: the coordinator root, the toolbar and five rows, for
 * reported comments, posts and users, support and user search. The constructor stores its
 * arguments as given and has no bind method, so the caller finds each view.
 */
package layouts;

import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

/** View binding of R.layout.activity_administration (AdministrationActivity). */
public final class ActivityAdministrationBinding {

    public final CoordinatorLayout root;

    /**
     * All five rows share the LinearLayout type, so only the constructor's argument order puts
     * each row in its field.
     */
    public final LinearLayout reportedCommentsRow;

    public final LinearLayout reportedPostsRow;

    public final LinearLayout reportedUsersRow;

    public final LinearLayout supportRow;

    public final LinearLayout userSearchRow;

    public final Toolbar toolbar;

    public ActivityAdministrationBinding(CoordinatorLayout root, LinearLayout reportedCommentsRow,
            LinearLayout reportedPostsRow, LinearLayout reportedUsersRow, LinearLayout supportRow,
            LinearLayout userSearchRow, Toolbar toolbar) {
        this.root = root;
        this.reportedCommentsRow = reportedCommentsRow;
        this.reportedPostsRow = reportedPostsRow;
        this.reportedUsersRow = reportedUsersRow;
        this.supportRow = supportRow;
        this.userSearchRow = userSearchRow;
        this.toolbar = toolbar;
    }
}
