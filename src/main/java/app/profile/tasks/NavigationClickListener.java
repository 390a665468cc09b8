/*
 * Opens the edit dialog for the tapped field of ProfileEditActivity. Company and job title use
 * showTextDialog; the other fields use showChoiceDialog with the option array stored in
 * choiceArrays under the field's key, and the binding row that shows the value.
 */
package app.profile.tasks;

import android.view.View;
import android.widget.TextView;

import com.chat.chinadating.Profile.ProfileEditActivity;

// Profile editor clicks (the view is the row that holds the field's TextView): 0 = the toolbar's back arrow, 1 company, 2 looking for, 3 seeking, 4 marital status, 5 job title
public final class NavigationClickListener implements View.OnClickListener {
    public final ProfileEditActivity activity;
    public final int tag;

    public NavigationClickListener(ProfileEditActivity activity, int tag) {
        this.activity = activity;
        this.tag = tag;
    }

    @Override
    public final void onClick(View view) {
        ProfileEditActivity a = activity;
        switch (tag) {
            case 0:
                a.finish();
                return;
            case 1:
                a.showTextDialog((TextView) a.binding.company, "user_company", "Company", 1);
                return;
            case 5:
                a.showTextDialog((TextView) a.binding.jobTitle, "user_jobtitle", "Job title", 1);
                return;
            default:
                // Tags 2, 3, 4 and any other tag come here; anything but 2 or 3 maps to marital
                // status. Example: tag 3 picks user_seeking, the title "Seeking" and
                // binding.seeking.
                String field = tag == 2 ? "user_looking" : tag == 3 ? "user_seeking" : "user_marital";
                String title = tag == 2 ? "Looking for" : tag == 3 ? "Seeking" : "Marital status";
                Object row = tag == 2 ? a.binding.looking : tag == 3 ? a.binding.seeking : a.binding.marital;
                // The entry in choiceArrays for the field is cast to String[], so it must be
                // stored as one.
                a.showChoiceDialog((String[]) a.choiceArrays.get(field), (TextView) row, field, title);
        }
    }
}
