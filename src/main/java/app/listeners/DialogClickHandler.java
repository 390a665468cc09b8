package app.listeners;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.chat.chinadating.Profile.ProfileEditActivity;

// The OK button of ProfileEditActivity's field dialogs: 2 a text field (first = its EditText, second = the row's
// TextView), 4 a single-choice field (first = the row's TextView, second = the choices). A new value is shown in the row
// and saved through updateField; nothing entered or chosen leaves the field as it was.
public final class DialogClickHandler implements DialogInterface.OnClickListener {
    public final ProfileEditActivity activity;
    public final Object first;
    public final Object second;
    public final String field;
    public final int mode;

    public DialogClickHandler(ProfileEditActivity activity, Object first, Object second, String field, int mode) {
        this.activity = activity;
        this.first = first;
        this.second = second;
        this.field = field;
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String value;
        TextView row;
        if (mode == 2) {
            value = ((EditText) first).getText().toString().trim();
            row = (TextView) second;
        } else {
            int checked = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
            if (checked < 0) return;
            value = ((String[]) second)[checked];
            row = (TextView) first;
        }
        if (value.isEmpty() || value.equals(row.getText().toString())) return;
        row.setText(value);
        activity.updateField(field, value);
    }
}
