/*
 * Custom view that draws the carousel's page dots: it lays them out centered across its width,
 * draws each dot with the unselected paint and overlays the selected dot, slid by the current page
 * offset. Positions, spacing, size, index and offset all live on the shared Carousel, which
 * PageChangeHandler updates before invalidating this view.
 */
package ui.listeners;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import com.chat.chinadating.java.Carousel;

public final class CarouselIndicatorView extends View {
    public float centerY;
    public final Carousel carousel;
    public float width;

    public CarouselIndicatorView(Carousel carousel, final Context context) {
        super(context);
        this.carousel = carousel;
        setWillNotDraw(false);
    }

    public final void updateDotPositions() {
        final float width2 = width;
        Carousel carousel = this.carousel;

        // Centers the row: with width 300, spacing 20 and five images, the first dot is at (300 -
        // 80) * 0.5 = 110, giving dots at 110 to 190 around the middle 150.
        final float firstDotX = (width2 - carousel.dotSpacing * (carousel.imageCount - 1)) * 0.5f; // Starting position X (from left)
        for (int i = 0; i < carousel.imageCount; i++) {
            carousel.dotPositions[i] = firstDotX + i * carousel.dotSpacing; // positionX
        }
        carousel.indicatorX = carousel.dotPositions[0];
    }

    @Override
    public final void onDraw(final Canvas canvas) {
        Carousel carousel = this.carousel;

        if (carousel.imageCount > 1) { // Don't draw dots for a single image
            for (int i = 0; i < carousel.imageCount; i++) {
                canvas.drawCircle(carousel.dotPositions[i], centerY, carousel.dotSize,
                        Carousel.unselectedPaint);
            }

            // The selected dot slides between neighbors: index 1 with offset 0.5 and spacing 20
            // lands at dotPositions[1] + 10.
            float n = carousel.dotPositions[carousel.currentIndex] + carousel.dotSpacing * carousel.pageOffset;
            canvas.drawCircle(n, centerY, carousel.dotSize, Carousel.selectedPaint);
        }
    }

    @Override
    public final void onMeasure(int w, int h) {
        // Height is four dot sizes, and onSizeChanged puts centerY halfway down it.
        setMeasuredDimension(MeasureSpec.getSize(w), (int) (carousel.dotSize * 4.0f));
    }

    @Override
    public final void onSizeChanged(final int w, final int h, int oldWidth, int oldHeight) {
        width = w;
        centerY = h * 0.5f;
        if (carousel.imageCount > 1)
            updateDotPositions();
    }
}
