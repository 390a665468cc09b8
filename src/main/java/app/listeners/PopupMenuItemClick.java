package app.listeners;

import com.google.firebase.firestore.DocumentSnapshot;

import io.reactivex.rxjava3.functions.Consumer;

// Consumers merged by R8 (row, field, user id, kind) of the admin user menu: 0 = the fetched user's yes/no setting is switched
public final class PopupMenuItemClick implements Consumer {
    public final UserViewHolder holder;
    public final String field;
    public final String userId;
    public final int kind;

    public PopupMenuItemClick(UserViewHolder holder, String field, String userId, int kind) {
        this.holder = holder;
        this.field = field;
        this.userId = userId;
        this.kind = kind;
    }

    @Override
    public final void accept(Object result) {
        DocumentSnapshot user = (DocumentSnapshot) result;
        String value = "yes".equals(user.getString(field)) ? "no" : "yes";
        holder.updateUserField(userId, field, value, field + " = " + value);
    }
}
