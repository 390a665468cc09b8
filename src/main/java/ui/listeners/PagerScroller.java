package ui.listeners;

import android.content.Context;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

/** Scroller put into the Carousel's ViewPager: page changes run for a fixed duration. */
public final class PagerScroller extends Scroller {
    public static final int DURATION = 400;

    public PagerScroller(Context context) {
        super(context, new DecelerateInterpolator());
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, DURATION);
    }
}
