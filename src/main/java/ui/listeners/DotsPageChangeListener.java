package ui.listeners;

import app.pager.BasePageChangeListener;

import com.chat.chinadating.java.DotsIndicator;

public final class DotsPageChangeListener extends BasePageChangeListener {
    public final DotsIndicator indicator;
    public final int stepSize;

    public DotsPageChangeListener(DotsIndicator dotsIndicator, int step) {
        super();
        indicator = dotsIndicator;
        stepSize = step;
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset) {
        int step = this.stepSize;
        DotsIndicator dotsIndicator = this.indicator;

        // Translate x-position
        float left, right;
        if (positionOffset < 0.1f) {
            left = dotsIndicator.startX + (position * step);
            right = dotsIndicator.baseWidth;
        } else if (positionOffset <= 0.9f) {
            left = (dotsIndicator.startX + (position * step));
            right = (dotsIndicator.baseWidth + (step * positionOffset));
        } else {
            left = (dotsIndicator.startX + ((position + 1) * step));
            right = dotsIndicator.baseWidth;
        }

        dotsIndicator.positionAnimation.spring.finalPosition = left;
        dotsIndicator.widthAnimation.spring.finalPosition = right;


        dotsIndicator.positionAnimation.start();
        dotsIndicator.widthAnimation.start();
    }
}
