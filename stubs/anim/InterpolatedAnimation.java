package anim;

import android.view.animation.Interpolator;

// Stand-in for the card stack library's animation setting (not served by the registry):
// the direction a card leaves (1 right, 2 left, 3 up) or returns from (4 rewind), its duration and interpolator.
public final class InterpolatedAnimation {
    public final int direction;
    public final int duration;
    public final Interpolator interpolator;

    public InterpolatedAnimation(int direction, int duration, Interpolator interpolator) {
        this.direction = direction;
        this.duration = duration;
        this.interpolator = interpolator;
    }
}
