package ui.listeners;

import android.graphics.Matrix;

/** One step of a ZoomableImage animation (fling or double-tap zoom), applied to the image matrix by MatrixAnimationUpdater. */
public interface FlingCallback {
    void apply(float animatedValue, Matrix matrix, float[] values);
}
