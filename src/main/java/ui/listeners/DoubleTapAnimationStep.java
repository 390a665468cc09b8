/*
 * Interpolates the zoom scale for one animation frame and applies the change as a relative
 * post-scale about the tapped point.
 */
package ui.listeners;

import android.graphics.Matrix;

/** The double-tap zoom of a ZoomableImage: scales from startScale to endScale around the tapped point. */
public final class DoubleTapAnimationStep implements FlingCallback {
    public final float startScale;
    public final float endScale;
    public final float x;
    public final float y;

    public DoubleTapAnimationStep(float startScale, float endScale, float x, float y) {
        this.startScale = startScale;
        this.endScale = endScale;
        this.x = x;
        this.y = y;
    }

    @Override
    public final void apply(float animatedValue, Matrix matrix, float[] values) {
        float target = startScale + (endScale - startScale) * animatedValue;
        // values holds the matrix's current entries, so the division gives the change relative to
        // now. A current scale of 1.5 and a target of 2.0 give a factor of about 1.333.
        float factor = target / values[Matrix.MSCALE_X];
        matrix.postScale(factor, factor, x, y);
    }
}
