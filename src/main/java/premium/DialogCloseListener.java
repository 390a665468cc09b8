/*
 * On click, animates the pressed view, opens SubscriptionActivity from the overlay's context and
 * fades the overlay away through ChangeEntry.close.
 */
package premium;

import android.content.Intent;
import android.view.View;

import com.chat.chinadating.Extend.SubscriptionActivity;

import ui.listeners.Animations;

// The premium overlay's join button: opens the subscription screen and closes the overlay
public final class DialogCloseListener implements View.OnClickListener {
    public final View overlay;
    public final int kind;

    public DialogCloseListener(View overlay, int kind) {
        this.overlay = overlay;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        Animations.start(view);
        overlay.getContext().startActivity(new Intent(overlay.getContext(), SubscriptionActivity.class));
        // Closing comes after the start call, so if startActivity throws, the overlay stays in
        // place.
        ChangeEntry.close(overlay);
    }
}
