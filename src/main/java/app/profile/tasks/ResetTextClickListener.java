/*
 * A dialog button listener that resets a field: every variant sets the shown TextView to the same
 * string resource and then asks the activity to remove the field named by key. The variant number
 * does not change the behaviour.
 */
package app.profile.tasks;

import android.content.DialogInterface;
import android.widget.TextView;

import com.chat.chinadating.Profile.ProfileEditActivity;

public final class ResetTextClickListener implements DialogInterface.OnClickListener {

    public final int variant;
    public final ProfileEditActivity activity;
    public final TextView view;
    public final String key;

    /**
     * Parameter order differs from the field order: variant, view, activity, tag.
     */
    public ResetTextClickListener(int variant, TextView currentView,
                           ProfileEditActivity activity, String clickedTag) {
        this.variant = variant;
        this.activity = activity;
        this.view = currentView;
        this.key = clickedTag;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        TextView currentView = view;
        ProfileEditActivity act = activity;
        switch (variant) {

            case 0:
                // The view is reset before the field is removed, whichever button was pressed.
                currentView.setText(2131886912);
                act.removeField(key);
                break;

            case 1:
                currentView.setText(2131886912);
                act.removeField(key);
                break;

            default:
                currentView.setText(2131886912);
                act.removeField(key);
                break;
        }
    }
}
