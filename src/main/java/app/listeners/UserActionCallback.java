package app.listeners;

import android.app.AlertDialog;

import com.google.firebase.firestore.DocumentSnapshot;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.Map;
import java.util.TreeMap;

// Consumers merged by R8 (row, user id, kind) of the admin user menu, given the fetched user (UserViewHolder.fetchUser):
// 0 = "Info" shows the user's fields, 1 = "Block" locks or unlocks the account (user_locked yes/no),
// 2 = "Permission" makes the user an admin or takes it back (user_power ADMIN, the admin gate's value, or USER)
public final class UserActionCallback implements Consumer {
    public final UserViewHolder holder;
    public final String userId;
    public final int kind;

    public UserActionCallback(UserViewHolder holder, String userId, int kind) {
        this.holder = holder;
        this.userId = userId;
        this.kind = kind;
    }

    @Override
    public final void accept(Object result) {
        DocumentSnapshot user = (DocumentSnapshot) result;
        switch (kind) {
            case 0: {
                StringBuilder info = new StringBuilder();
                for (Map.Entry<String, Object> field : new TreeMap<>(user.getData()).entrySet()) {
                    info.append(field.getKey()).append(": ").append(field.getValue()).append('\n');
                }
                new AlertDialog.Builder(holder.context).setTitle(user.getString("user_name")).setMessage(info.toString().trim())
                        .setPositiveButton("OK", null).show();
                return;
            }
            case 1: {
                String value = "yes".equals(user.getString("user_locked")) ? "no" : "yes";
                holder.updateUserField(userId, "user_locked", value, "user_locked = " + value);
                return;
            }
            default: {
                String value = "ADMIN".equals(user.getString("user_power")) ? "USER" : "ADMIN";
                holder.updateUserField(userId, "user_power", value, "user_power = " + value);
            }
        }
    }
}
