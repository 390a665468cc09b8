/*
 * Page-change listener with two modes: mode 0 moves a Carousel's dot indicator while the pager
 * scrolls and redraws only the strip it crossed, and mode 1 records the selected page on the
 * registration intro screen and refreshes its dots. Each callback does nothing for the other mode.
 */
package ui.listeners;

import android.view.KeyEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.chat.chinadating.Register.RegistrationIntroActivity;
import com.chat.chinadating.java.Carousel;

public final class PageChangeHandler extends ViewPager.SimpleOnPageChangeListener {
    public final int mode;
    public final KeyEvent.Callback target;

    public PageChangeHandler(KeyEvent.Callback target, int mode) {
        super();
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onPageScrolled(int index, float factor, int offsetPixels) {
        switch (mode) {
            case 0:
                Carousel carousel = (Carousel) target;

                // Indicator x is the page's dot plus the scrolled share of the spacing; the dirty
                // strip spans the old and new x, widened by the dot radius, e.g. old 110, new 125
                // and radius 4 give 106 to 129.
                float newPos = carousel.dotPositions[index] + carousel.dotSpacing * factor;
                float inval_left = Math.min(carousel.indicatorX, newPos);
                float inval_right = Math.max(carousel.indicatorX, newPos);
                float radius = carousel.dotSize;

                inval_left -= radius;
                inval_right += radius;

                // Carousel state is written before invalidate so the next onDraw reads the new
                // index and offset.
                carousel.currentIndex = (byte) (index);
                carousel.pageOffset = factor;
                carousel.indicatorX = newPos;

                View dotsView = carousel.dotsView;
                dotsView.invalidate((int) (inval_left), 0,
                        (int) (inval_right), dotsView.getHeight());
                break;
            case 1:
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageSelected(int index) {
        switch (mode) {
            case 0:
                break;
            case 1:
                RegistrationIntroActivity registrationIntroActivity =
                        (RegistrationIntroActivity) target;
                registrationIntroActivity.currentPage = index;
                registrationIntroActivity.updateDots();
                break;
            default:
                break;
        }
    }
}
