package H1;

import android.view.View;

// Row binding of the blocked-users list (R8 merged view bindings under this name; kind 2 = item_blocks):
// the row, the avatar, the clickable row container, the name and the action ("unblock") text. Callers cast the views.
public final class ActivityBinding {
    public final View root;
    public final Object avatar;
    public final Object container;
    public final Object nameText;
    public final Object actionText;
    public final int kind;

    public ActivityBinding(View root, Object avatar, Object container, Object nameText, Object actionText, int kind) {
        this.root = root;
        this.avatar = avatar;
        this.container = container;
        this.nameText = nameText;
        this.actionText = actionText;
        this.kind = kind;
    }
}
