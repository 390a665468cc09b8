/*
 * Keeps static drawables, colours and interpolators shared by the promotion card, and gives a
 * tapped button a brief scale pulse through start.
 */
package ui.listeners;

import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;

// Shared animation state of the premium promotion card and its buttons
public final class Animations {
    public static boolean shown;
    public static GradientDrawable headerGradient;
    public static GradientDrawable buttonGradient;
    public static ColorStateList rippleColor;
    public static final OvershootInterpolator cardInterpolator = new OvershootInterpolator(1.2f);
    public static final Interpolator itemInterpolator = new DecelerateInterpolator();

    private Animations() {
    }

    // A short pulse on a tapped button
    public static void start(View view) {
        if (view == null) return;
        // Cancelling and resetting the scale first means a second tap during a pulse restarts from
        // 1.0 instead of growing from a partly scaled size.
        view.animate().cancel();
        view.setScaleX(1.0f);
        view.setScaleY(1.0f);
        // The view grows 8% over 120 ms with an overshoot of tension 1.2. The end action then
        // shrinks it back to 1.0 over another 120 ms, so a pulse takes about 240 ms.
        view.animate().scaleX(1.08f).scaleY(1.08f).setDuration(120L).setInterpolator(cardInterpolator)
                .withEndAction(() -> view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(120L).start()).start();
    }
}
