/*
 * Holds the swipe screen's views after they are found, so code reaches the card stack, its round
 * action buttons and the two groups through fields.
 */
package databinding;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.chat.chinadating.java.Circle;
import com.chat.chinadating.java.Ripple;
import com.chat.chinadating.java.cards.Cards;

// View binding of the swipe screen (layout fragment_swipe)
public final class ActivityMainBinding {
    public final ConstraintLayout root;
    public final Cards cards;
    /**
     * Each ConstraintLayout Group sets the visibility of all the views it references in one call.
     */
    public final Group emptyGroup, contentGroup;
    public final Circle circle, dislikeButton, rewindButton, likeButton, starButton, refreshButton;
    public final Ripple ripple;

    /**
     * contentGroup is the last parameter, not next to emptyGroup, so arguments must follow the
     * parameter order rather than the field order.
     */
    public ActivityMainBinding(ConstraintLayout root, Cards cards, Group emptyGroup, Circle circle, Circle dislikeButton,
                               Circle rewindButton, Circle likeButton, Circle starButton, Circle refreshButton,
                               Ripple ripple, Group contentGroup) {
        this.root = root; this.cards = cards; this.emptyGroup = emptyGroup; this.circle = circle;
        this.dislikeButton = dislikeButton; this.rewindButton = rewindButton; this.likeButton = likeButton;
        this.starButton = starButton; this.refreshButton = refreshButton; this.ripple = ripple; this.contentGroup = contentGroup;
    }
}
