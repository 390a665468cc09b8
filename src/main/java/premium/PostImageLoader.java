package premium;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.widget.TextView;

// The premium overlay's crown: swings gently while the overlay is shown
public final class PostImageLoader {
    public final ObjectAnimator animator;

    public PostImageLoader(TextView crown) {
        animator = ObjectAnimator.ofFloat(crown, "rotation", -8f, 8f);
        animator.setDuration(900L);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.start();
    }
}
