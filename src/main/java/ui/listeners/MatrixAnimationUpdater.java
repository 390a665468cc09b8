/*
 * On each animation frame, passes the animated value, the image matrix and its values array to the
 * callback, then constrains the matrix. With applyValues set, the values array is refreshed from
 * the matrix first: double tap sets it, fling does not.
 */
package ui.listeners;

import android.animation.ValueAnimator;

import com.chat.chinadating.java.ZoomableImage;

public final class MatrixAnimationUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final ZoomableImage image;
    public final boolean applyValues;
    public final FlingCallback callback;

    public MatrixAnimationUpdater(ZoomableImage image, boolean applyValues, FlingCallback callback) {
        this.image = image;
        this.applyValues = applyValues;
        this.callback = callback;
    }

    @Override
    public final void onAnimationUpdate(final ValueAnimator animator) {

        final float animatedValue = (Float) animator.getAnimatedValue();

        if (applyValues) {
            image.imageMatrix.getValues(image.matrixValues);
        }

        callback.apply(animatedValue, image.imageMatrix, image.matrixValues);
        image.constrainMatrix();
    }
}
