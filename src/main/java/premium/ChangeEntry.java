/*
 * Closes an overlay on click by fading it out over 250 ms and then detaching it from its parent.
 * The static close is also called by the join button's listener.
 */
package premium;

import android.view.View;
import android.view.ViewGroup;

// Closes MessageActivity's premium overlay: 0 the "later" link, 1 a tap beside the card
public final class ChangeEntry implements View.OnClickListener {
    public final View overlay;
    public final int kind;

    public ChangeEntry(View overlay, int kind) {
        this.overlay = overlay;
        this.kind = kind;
    }

    public static void close(View overlay) {
        // Clearing the click listener first stops repeated taps from starting another fade while
        // this one runs.
        overlay.setOnClickListener(null);
        overlay.animate().alpha(0f).setDuration(250L).withEndAction(() -> {
            if (overlay.getParent() instanceof ViewGroup) ((ViewGroup) overlay.getParent()).removeView(overlay);
        }).start();
    }

    @Override
    public final void onClick(View view) {
        close(overlay);
    }
}
