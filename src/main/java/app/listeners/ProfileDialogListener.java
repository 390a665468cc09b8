package app.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.google.firebase.Timestamp;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

// The admin user search's edit-profile dialog: once shown, its "Save" writes the edited fields
// (keys ending in __bool are booleans, __ts dates in ProfileEditPresenter.formatTimestamp's form) and keeps the dialog open until saved
public final class ProfileDialogListener implements DialogInterface.OnShowListener {
    public final ProfileEditPresenter holder;
    public final AlertDialog dialog;
    public final String uid;
    public final LinkedHashMap<String, EditText> inputs;

    public ProfileDialogListener(ProfileEditPresenter holder, AlertDialog dialog, String uid, LinkedHashMap inputs) {
        this.holder = holder;
        this.dialog = dialog;
        this.uid = uid;
        this.inputs = inputs;
    }

    @Override
    public final void onShow(DialogInterface shown) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(view -> {
            HashMap<String, Object> values = new HashMap<>();
            SimpleDateFormat format = new SimpleDateFormat("d MMMM yyyy 'at' HH:mm:ss 'UTC'Z", Locale.ENGLISH);
            for (Map.Entry<String, EditText> entry : inputs.entrySet()) {
                String key = entry.getKey();
                String text = entry.getValue().getText().toString().trim();
                if (key.endsWith("__bool")) {
                    values.put(key.substring(0, key.length() - 6), Boolean.parseBoolean(text));
                } else if (key.endsWith("__ts")) {
                    try {
                        values.put(key.substring(0, key.length() - 4), new Timestamp(format.parse(text)));
                    } catch (Exception ignored) {
                        // "Not set" or not a date: the field is left as it is
                    }
                } else {
                    values.put(key, text);
                }
            }
            holder.firestore.collection("users").document(uid).update(values)
                    .addOnSuccessListener(new SuccessDispatcher(6, holder, dialog))
                    .addOnFailureListener(new UserSearchFailureListener(holder, 2));
        });
    }
}
