package app.anim;

import android.view.animation.DecelerateInterpolator;

// Stand-in for the card stack library's default interpolator (not served by the registry).
public final class AnimationDefaults {
    public static final DecelerateInterpolator DECELERATE = new DecelerateInterpolator();
}
