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
    public Object firstButton;
    public Object secondButton;
    public Object imageButton;
    public Object firstCard;
    public Object secondCard;

    public ActivityBinding(View root, Object avatar, Object container, Object nameText, Object actionText, int kind) {
        this.root = root;
        this.avatar = avatar;
        this.container = container;
        this.nameText = nameText;
        this.actionText = actionText;
        this.kind = kind;
    }

    // Kind 0: SubscriptionActivity's screen (the two subscribe buttons, the close button and the two info cards)
    public ActivityBinding(View root, Object firstButton, Object secondButton, Object imageButton, Object firstCard,
                           Object secondCard, int kind) {
        this(root, null, null, null, null, kind);
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.imageButton = imageButton;
        this.firstCard = firstCard;
        this.secondCard = secondCard;
    }
}
