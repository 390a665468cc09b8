package app.bindings;

import android.view.View;

/**
 * View binding of the users-grid card (layout item_user_list_3): online dot (Circle avatar), the badges, the photo
 * (RoundedImage), name, city and age.
 */
public final class CardItemBinding {
    public final View root;
    public final View avatar;
    public final View premiumBadge;
    public final View photo;
    public final View verifiedBadge;
    public final View nameText;
    public final View cityView;
    public final View birthageView;

    public CardItemBinding(View root, View avatar, View premiumBadge, View photo, View verifiedBadge, View nameText,
            View cityView, View birthageView) {
        this.root = root;
        this.avatar = avatar;
        this.premiumBadge = premiumBadge;
        this.photo = photo;
        this.verifiedBadge = verifiedBadge;
        this.nameText = nameText;
        this.cityView = cityView;
        this.birthageView = birthageView;
    }
}
