package app.listeners;

import android.app.AlertDialog;

import com.google.firebase.firestore.DocumentSnapshot;

import io.reactivex.rxjava3.functions.Consumer;

// Consumers merged by R8 (row, user id, kind) of the admin user menu, after the user was fetched:
// 0 = show the account's details, 1 = lock / unlock the account (user_locked), 2 = grant / take the admin role (user_power)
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
            case 0:
                new AlertDialog.Builder(holder.context).setTitle("User Info")
                        .setMessage("Name: " + user.getString("user_name")
                                + "\nEmail: " + user.getString("user_email")
                                + "\nUID: " + userId
                                + "\nJoined: " + ProfileEditPresenter.formatTimestamp(user.getTimestamp("user_joined"))
                                + "\nLast online: " + ProfileEditPresenter.formatTimestamp(user.getTimestamp("user_online"))
                                + "\nPremium: " + user.getString("user_premium")
                                + "\nVerified: " + user.getString("user_verified"))
                        .setPositiveButton("OK", null)
                        .show();
                return;
            case 1: {
                String value = "yes".equals(user.getString("user_locked")) ? "no" : "yes";
                holder.updateUserField(userId, "user_locked", value, "yes".equals(value) ? "User blocked" : "User unblocked");
                return;
            }
            default: {
                String value = "ADMIN".equals(user.getString("user_power")) ? "USER" : "ADMIN";
                holder.updateUserField(userId, "user_power", value, "Permission " + value);
            }
        }
    }
}
