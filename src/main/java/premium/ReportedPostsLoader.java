/*
 * Starts an endless animation on the given view as soon as it is built. Kind 0 scales it between
 * 100% and 105% every 700 ms, and any other kind fades its alpha between 1 and 0.5 every second.
 */
package premium;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;

// Premium overlay animations: 0 the join button pulses, 1 the VIP label fades in and out
public final class ReportedPostsLoader {
    public final ObjectAnimator animator;

    public ReportedPostsLoader(View view, int kind) {
        if (kind == 0) {
            animator = ObjectAnimator.ofPropertyValuesHolder(view, PropertyValuesHolder.ofFloat("scaleX", 1f, 1.05f),
                    PropertyValuesHolder.ofFloat("scaleY", 1f, 1.05f));
            animator.setDuration(700L);
        } else {
            animator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0.5f);
            animator.setDuration(1000L);
        }
        // REVERSE plays every other pass backwards, so the loop never jumps back to its start
        // value.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.start();
    }
}
