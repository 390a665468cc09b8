/*
 * Holds the views of one swipe card, namely its round avatar, the premium and verified badges, the
 * cover image and the city, name and age texts. The constructor stores the given views and does
 * nothing else, so the card's code fills them.
 */
package app.binding;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.chat.chinadating.java.Circle;

// View binding of the swipe card (layout item_users)
public final class CardItemBinding {
    public final CardView root;
    public final Circle avatar;
    public final ImageView premiumBadge, cover, verifiedBadge;
    public final TextView city, name, age;

    public CardItemBinding(CardView root, Circle avatar, ImageView premiumBadge, ImageView cover, ImageView verifiedBadge,
                           TextView city, TextView name, TextView age) {
        this.root = root; this.avatar = avatar; this.premiumBadge = premiumBadge; this.cover = cover;
        this.verifiedBadge = verifiedBadge; this.city = city; this.name = name; this.age = age;
    }
}
