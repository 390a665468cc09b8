package app.listeners;

import android.content.DialogInterface;
import android.widget.EditText;

// Dialog buttons merged by R8 (kind, user id, row, input, field) of the admin user menu: 0 = "Update" saves the edited field
public final class FieldUpdateClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final String userId;
    public final UserViewHolder holder;
    public final EditText input;
    public final String field;

    public FieldUpdateClickListener(int kind, String userId, UserViewHolder holder, EditText input, String field) {
        this.kind = kind;
        this.userId = userId;
        this.holder = holder;
        this.input = input;
        this.field = field;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        holder.updateUserField(userId, field, input.getText().toString().trim(), field);
    }
}
