/*
 * The pager decides per touch event whether to pass it to the ViewPager logic at all. One check
 * serves both the intercept and the touch paths: it records x on ACTION_DOWN and asks the listener
 * only when a later move lies left of that point. Drags to the right, and all drags when no
 * listener is set, behave as in a normal ViewPager.
 */
package com.chat.chinadating.java.appintro;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * The sign-up slides' pager (R.id.pager of RegistrationIntroActivity): a swipe towards the next slide goes through only
 * when the listener allows it (the current step's input is valid).
 */
public final class AppIntroViewPager extends ViewPager {
    public OnNextPageRequestedListener onNextPageRequestedListener;
    /**
     * x of the latest ACTION_DOWN. A move to a smaller x is a drag toward the next page.
     */
    public float downX;

    public interface OnNextPageRequestedListener {
        boolean onCanRequestNextPage();
    }

    public AppIntroViewPager(Context context) {
        super(context);
    }

    public AppIntroViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setOnNextPageRequestedListener(OnNextPageRequestedListener listener) {
        this.onNextPageRequestedListener = listener;
    }

    public final boolean isSwipeToNextBlocked(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            return false;
        }
        // Example: down at 300, then a move to 250 asks the listener, while a move to 320 does
        // not. Only moves are checked, so ACTION_UP always passes.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getX() < downX && onNextPageRequestedListener != null) {
            return !onNextPageRequestedListener.onCanRequestNextPage();
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When the drag is blocked the superclass never sees the event, so the pager neither
        // intercepts nor scrolls. ACTION_DOWN always reaches it, so touch tracking still starts
        // normally.
        return !isSwipeToNextBlocked(event) && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return !isSwipeToNextBlocked(event) && super.onTouchEvent(event);
    }
}
