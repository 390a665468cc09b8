package app.anim;

import anim.InterpolatedAnimation;

import android.view.animation.AccelerateInterpolator;

// Stand-in for the card stack library's swipe animation builder (not served by the registry).
public final class AnimationConfigBuilder {
    public int direction = 1;
    public int duration = 200;

    public final InterpolatedAnimation build() {
        return new InterpolatedAnimation(direction, duration, new AccelerateInterpolator());
    }
}
