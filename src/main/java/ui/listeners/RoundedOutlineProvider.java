/*
 * Supplies a view's outline from its current size, choosing an oval or a rounded rectangle by
 * mode.
 */
package ui.listeners;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/** Clip outlines of the app's image views: 0 = Circle (oval), 1 = RoundedImage, 2 = RoundedImageView (rounded corners). */
public final class RoundedOutlineProvider extends ViewOutlineProvider {
    public final int mode;

    public RoundedOutlineProvider(int mode) {
        this.mode = mode;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        // Corner radii are given in dp and scaled by density. At density 2.0, mode 1 uses 16 px
        // and the other rounded modes use 24 px.
        float density = view.getResources().getDisplayMetrics().density;
        switch (mode) {
            case 0:
                outline.setOval(0, 0, view.getWidth(), view.getHeight());
                break;
            case 1:
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), 8.0f * density);
                break;
            // Any mode other than 0 or 1 takes this 12 dp branch.
            default:
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), 12.0f * density);
                break;
        }
    }
}
