/*
 * Maps clicks on the administration screen to actions by a kind code: 0 closes the activity, and 1
 * to 4 and any other value each pass one of the activity's prepared intents to launchSafely.
 */
package app.listeners;

import android.view.View;

import com.chat.chinadating.Reports.AdministrationActivity;

public final class AdministrationClickListener implements View.OnClickListener {
    public final int kind;
    public final AdministrationActivity activity;

    public AdministrationClickListener(AdministrationActivity administrationActivity, int i) {
        this.kind = i;
        this.activity = administrationActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The intent fields are read at click time, not at construction, so what is launched is
        // whatever the activity holds when the tap happens.
        switch (this.kind) {
            case 0:
                int i = AdministrationActivity.defaultMode;
                this.activity.finish();
                break;
            case 1:
                this.activity.launchSafely(this.activity.reportedUsersIntent);
                break;
            case 2:
                this.activity.launchSafely(this.activity.reportedPostsIntent);
                break;
            case 3:
                this.activity.launchSafely(this.activity.reportedCommentsIntent);
                break;
            case 4:
                this.activity.launchSafely(this.activity.supportIntent);
                break;
            default:
                this.activity.launchSafely(this.activity.userSearchIntent);
                break;
        }
    }
}
