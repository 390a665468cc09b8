/*
 * Page-scroll listener that, on every scroll callback, retargets two spring animations of a
 * DotsIndicator, deriving their final positions from the page position, the scroll fraction and a
 * fixed pixel step between dots.
 */
package ui.listeners;

import androidx.viewpager.widget.ViewPager;

import com.chat.chinadating.java.DotsIndicator;

public final class DotsPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    public final DotsIndicator indicator;
    public final int stepSize;

    public DotsPageChangeListener(DotsIndicator dotsIndicator, int step) {
        super();
        indicator = dotsIndicator;
        stepSize = step;
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int step = this.stepSize;
        DotsIndicator dotsIndicator = this.indicator;

        // Translate x-position
        float left, right;
        // Below 0.1 the values snap to the current page and above 0.9 to the next one; in between,
        // the second value grows with the offset, e.g. sideMargin 10, step 30, position 2 and
        // offset 0.5 give 70 and dotSize + 15.
        if (positionOffset < 0.1f) {
            left = dotsIndicator.sideMargin + (position * step);
            right = dotsIndicator.dotSize;
        } else if (positionOffset <= 0.9f) {
            left = (dotsIndicator.sideMargin + (position * step));
            right = (dotsIndicator.dotSize + (step * positionOffset));
        } else {
            left = (dotsIndicator.sideMargin + ((position + 1) * step));
            right = dotsIndicator.dotSize;
        }

        dotsIndicator.selectedAnimation.getSpring().setFinalPosition(left);
        dotsIndicator.unselectedAnimation.getSpring().setFinalPosition(right);


        // start() is called on every callback so that a spring already at rest moves toward its
        // new final position.
        dotsIndicator.selectedAnimation.start();
        dotsIndicator.unselectedAnimation.start();
    }
}
