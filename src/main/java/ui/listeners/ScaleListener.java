package ui.listeners;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.chat.chinadating.java.ZoomableImage;

/**
 * Scale listener for a ZoomableImage or a CropOverlayView.
 */
public final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    
    /**
     * Kind 0 scales a ZoomableImage; any other kind returns false.
     */
    public final int kind;
    public final View view;

    public ScaleListener(View view, int kind) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final boolean onScale(ScaleGestureDetector detector) {
        switch (kind) {
            case 0: {
                ZoomableImage image = (ZoomableImage) view;
                // The factor is floored at 0.01 so it never reaches zero.
                float currentScale = Math.max(detector.getScaleFactor(), 0.01f);
                image.imageMatrix.getValues(image.matrixValues);
                // Optimize the scale so it won't exceed min/max scale
                float currentImageScale = image.matrixValues[Matrix.MSCALE_X];
                // The resulting scale stays within min(0.8, fitScale) and 5. For example, a
                // current scale of 4 with factor 1.5 would reach 6, so the factor becomes 1.25.
                if (currentImageScale * currentScale < Math.min(0.8f, image.fitScale)) {
                    currentScale = Math.min(0.8f, image.fitScale) / currentImageScale;
                }
                if (currentImageScale * currentScale > 5f) {
                    currentScale = 5f / currentImageScale;
                }
                // Scales about the gesture focus, then pulls the image back inside its borders.
                image.imageMatrix.postScale(currentScale, currentScale, detector.getFocusX(), detector.getFocusY());
                image.constrainMatrix();
                return true;
            }
            /* LIBRARY CODE (the vendored image-cropper's CropOverlayView scale listener, merged here by R8; the cropper is not in
               the project): out of the build, see README
            default: {
                CropOverlayView overlay = (CropOverlayView) view;
                RectF rect = overlay.bounds.getRect();
                float focusX = detector.getFocusX();
                float focusY = detector.getFocusY();
                float halfHeight = detector.getCurrentSpanY() / 2.0f;
                float halfWidth = detector.getCurrentSpanX() / 2.0f;
                float top = focusY - halfHeight;
                float left = focusX - halfWidth;
                float right = focusX + halfWidth;
                float bottom = focusY + halfHeight;
                // Only apply the new crop window if it stays inside the allowed bounds
                if (left < right && top <= bottom && left >= 0.0f) {
                    CropBounds bounds = overlay.bounds;
                    if (right <= Math.min(bounds.maxWidth, bounds.maxResultWidth / bounds.scaleX) && top >= 0.0f
                            && bottom <= Math.min(bounds.maxHeight, bounds.maxResultHeight / bounds.scaleY)) {
                        rect.set(left, top, right, bottom);
                        bounds.rect.set(rect);
                        overlay.invalidate();
                    }
                }
                return true;
            }
            */
            default:
                return false;
        }
    }
}
