package app.listeners;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.firebase.firestore.DocumentSnapshot;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import io.reactivex.rxjava3.functions.Consumer;

// Consumer of the admin user menu's "Edit": the fetched user's text fields in a dialog; "Save" writes the changed ones
public final class UserDataCallback implements Consumer {
    public final UserViewHolder holder;

    public UserDataCallback(UserViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void accept(Object result) {
        DocumentSnapshot user = (DocumentSnapshot) result;
        LinearLayout container = new LinearLayout(holder.context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setPadding(32, 16, 32, 16);
        TreeMap<String, EditText> inputs = new TreeMap<>();
        TreeMap<String, Object> data = user.getData() != null ? new TreeMap<>(user.getData()) : new TreeMap<>();
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            if (!(entry.getValue() instanceof String)) continue;
            TextView label = new TextView(holder.context);
            label.setText(entry.getKey());
            EditText input = new EditText(holder.context);
            input.setText((String) entry.getValue());
            container.addView(label);
            container.addView(input);
            inputs.put(entry.getKey(), input);
        }
        ScrollView scrollView = new ScrollView(holder.context);
        scrollView.addView(container);
        new AlertDialog.Builder(holder.context).setTitle("Edit User").setView(scrollView)
                .setPositiveButton("Save", (dialog, which) -> {
                    HashMap<String, Object> changes = new HashMap<>();
                    for (Map.Entry<String, EditText> entry : inputs.entrySet()) {
                        String value = entry.getValue().getText().toString();
                        if (!value.equals(data.get(entry.getKey()))) changes.put(entry.getKey(), value);
                    }
                    if (!changes.isEmpty()) {
                        user.getReference().update(changes)
                                .addOnSuccessListener(new HolderSuccessListener(holder, "User", 0))
                                .addOnFailureListener(new HolderFailureListener(holder, 2));
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
