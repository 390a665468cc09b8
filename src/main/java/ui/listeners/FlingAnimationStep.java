/*
 * Moves the image for one frame of a fling. The offset is 5% of the velocity, scaled by (1 -
 * animatedValue), so it shrinks as animatedValue rises toward 1.
 */
package ui.listeners;

import android.graphics.Matrix;

public final class FlingAnimationStep implements FlingCallback {
    public final GestureListener owner;
    public final float velocityX;
    public final float velocityY;

    public FlingAnimationStep(GestureListener owner, float velocityX, float velocityY) {
        this.owner = owner;
        this.velocityX = velocityX;
        this.velocityY = velocityY;
    }

    @Override
    public final void apply(float animatedValue, Matrix matrix, float[] values) {
        float dx = velocityX * (1f - animatedValue) * 0.05f;
        float dy = velocityY * (1f - animatedValue) * 0.05f;
        // Translating by the difference from the last offset keeps the total shift equal to the
        // current offset. With velocityX 1000 and animatedValue 0.5, dx is 25; if the last x was
        // 20, the image moves 5.
        matrix.postTranslate((dx - owner.image.lastPoint.x), (dy - owner.image.lastPoint.y));
        owner.image.lastPoint.set(dx, dy);
    }
}
