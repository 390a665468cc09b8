package com.chat.chinadating.java.cards;

import anim.InterpolatedAnimation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

// Stand-in for the card stack view (yuyakaido CardStackView; the registry does not serve it): a RecyclerView
// laid out by CardsLayout, whose top card is swiped by a drag or by scrollToCard. Only the members the app uses.
public class Cards extends RecyclerView {
    public CardsLayout layout;
    private float downX, downY;

    public Cards(Context context) {
        super(context);
    }

    public Cards(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setLayoutManager(LayoutManager manager) {
        super.setLayoutManager(manager);
        layout = manager instanceof CardsLayout ? (CardsLayout) manager : null;
    }

    public void scrollToCard(int position) {
        if (layout != null) layout.scrollToCard(position);
    }

    // Drags the top card; released past a quarter of the view it leaves right, left or up, else it goes back
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        CardsLayout lm = layout;
        View top = lm == null || lm.pendingSwipe != null ? null : lm.findViewByPosition(lm.topPosition);
        if (top == null) return super.onTouchEvent(e);
        float dx = e.getRawX() - downX, dy = e.getRawY() - downY;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = e.getRawX();
                downY = e.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                top.setTranslationX(dx);
                top.setTranslationY(dy);
                top.setRotation(lm.rotationDegrees * dx / Math.max(1, getWidth()));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int direction = Math.abs(dx) > getWidth() / 4f ? (dx > 0 ? 1 : 2) : (-dy > getHeight() / 4f ? 3 : 0);
                if (direction == 0 || e.getActionMasked() == MotionEvent.ACTION_CANCEL)
                    top.animate().translationX(0).translationY(0).rotation(0).setDuration(200);
                else
                    lm.swipe(top, new InterpolatedAnimation(direction, 200, null));
                return true;
            default:
                return super.onTouchEvent(e);
        }
    }
}
