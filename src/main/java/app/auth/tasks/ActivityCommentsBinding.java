package app.auth.tasks;

import android.view.View;

/** View binding of SearchActivity's result row (layout item_user_list, kind 12): avatar, the clickable row and the name. */
public final class ActivityCommentsBinding {
    public final View root;
    public final View avatar;
    public final View container;
    public final View nameText;
    public final int kind;

    public ActivityCommentsBinding(View root, View avatar, View container, View nameText, int kind) {
        this.root = root;
        this.avatar = avatar;
        this.container = container;
        this.nameText = nameText;
        this.kind = kind;
    }
}
