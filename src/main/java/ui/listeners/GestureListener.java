/*
 * Handles double tap, single tap and fling for a zoomable image. Double tap and fling each replace
 * the single update listener on the image's shared animator and start it, and a single tap becomes
 * a click.
 */
package ui.listeners;

import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.chat.chinadating.java.ZoomableImage;

/**
 * The ZoomableImage gesture listener.
 */
public final class GestureListener extends GestureDetector.SimpleOnGestureListener {
    
    public final ZoomableImage image;

    public GestureListener(final ZoomableImage image) {
        this.image = image;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent event) {
        float scale;
        final float startX = event.getX();
        final float startY = event.getY();

        // Records the time so that a touch-down within the next 300 ms does not restart dragging.
        image.lastEventTime = SystemClock.uptimeMillis();
        image.imageMatrix.getValues(image.matrixValues);
        final float startScale = image.matrixValues[Matrix.MSCALE_X];

        // The threshold is halfway between the fit scale and the maximum of 5. With fitScale 1 the
        // threshold is 3: a scale of 2 zooms to 5, and a scale of 4 returns to fit.
        if (startScale < 0.5f * (image.fitScale + 5f)) {
            scale = 5f;
        } else {
            scale = image.fitScale;
        }

        final float endScale = scale;
        final DoubleTapAnimationStep animatorUpdateListener = new DoubleTapAnimationStep(startScale, endScale, startX, startY);

        // Cancelling and clearing first leaves exactly one update listener driving the matrix.
        if (image.animator.isRunning()) image.animator.cancel();
        image.animator.removeAllUpdateListeners();
        image.animator.addUpdateListener(new MatrixAnimationUpdater(image, true, animatorUpdateListener));
        image.animator.start();

        return true;
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent event) {
        image.performClick();
        return true;
    }

    @Override
    public final boolean onFling(final MotionEvent downEvent,
                           final MotionEvent upEvent,
                           final float velocityX,
                           final float velocityY) {

        // Only a fast drag starts a fling (touch mode 1 = drag, 3 = fling)
        if (image.touchMode == 1 && (Math.abs(velocityX) > 500f || Math.abs(velocityY) > 500f)) {
            // Mode 3 blocks a second fling, because the condition above needs mode 1. lastPoint is
            // reset because FlingAnimationStep moves the image relative to it.
            image.touchMode = 3;
            image.lastPoint.set(0, 0);
            final FlingAnimationStep animatorUpdateListener = new FlingAnimationStep(this, velocityX, velocityY);

            if (image.animator.isRunning()) image.animator.cancel();
            image.animator.removeAllUpdateListeners();
            image.animator.addUpdateListener(new MatrixAnimationUpdater(image, false, animatorUpdateListener));
            image.animator.start();

            return true;
        }

        // A slow fling, or a fling while not dragging, is left to default handling.
        return false;
    }
}
