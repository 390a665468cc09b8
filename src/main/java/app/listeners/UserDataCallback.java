/*
 * Builds an edit dialog from a fetched user document. Each String field gets an EditText that
 * shows its value and uses its key as the hint, placed in key order inside a scrolling vertical
 * layout. On "Save", the text of each input is compared with the document's value, and only the
 * differing fields are written to users/{document id}. The row's success and failure listeners are
 * attached to that write.
 */
package app.listeners;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.google.firebase.firestore.DocumentSnapshot;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

// The admin user menu's "Edit": given the fetched user, a dialog with one input per text field; "Save" writes the changed ones
public final class UserDataCallback implements Consumer {
    public final UserViewHolder holder;

    public UserDataCallback(UserViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void accept(Object result) {
        DocumentSnapshot user = (DocumentSnapshot) result;
        LinearLayout form = new LinearLayout(holder.context);
        form.setOrientation(LinearLayout.VERTICAL);
        // A TreeMap keeps the inputs keyed by field name, in the same order as the form.
        TreeMap<String, EditText> inputs = new TreeMap<>();
        for (Map.Entry<String, Object> field : new TreeMap<>(user.getData()).entrySet()) {
            // Numbers, booleans, timestamps and other non-string values get no input, so Save
            // never touches them.
            if (!(field.getValue() instanceof String)) continue;
            EditText input = new EditText(holder.context);
            input.setHint(field.getKey());
            input.setText((String) field.getValue());
            form.addView(input);
            inputs.put(field.getKey(), input);
        }
        ScrollView scroll = new ScrollView(holder.context);
        scroll.addView(form);
        new AlertDialog.Builder(holder.context).setTitle("Edit User").setView(scroll).setNegativeButton("Cancel", null)
                .setPositiveButton("Save", (dialog, which) -> {
                    HashMap<String, Object> changes = new HashMap<>();
                    for (Map.Entry<String, EditText> input : inputs.entrySet()) {
                        String text = input.getValue().getText().toString().trim();
                        // The comparison uses the trimmed text, so a stored " Ann" differs from
                        // "Ann" and is saved trimmed even if the user edited nothing.
                        if (!text.equals(user.getString(input.getKey()))) changes.put(input.getKey(), text);
                    }
                    // When nothing differs, no write is made and the dialog simply closes.
                    if (changes.isEmpty()) return;
                    holder.firestore.collection("users").document(user.getId()).update(changes)
                            .addOnSuccessListener(new HolderSuccessListener(holder, "User", 0))
                            .addOnFailureListener(new HolderFailureListener(holder, 2));
                }).show();
    }
}
