package com.chat.chinadating.java.cards;

import anim.InterpolatedAnimation;
import cardevents.CardEventListener;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

// Stand-in for the card stack layout manager (yuyakaido CardStackLayoutManager; the registry does not serve it):
// lays the top visibleCount cards on each other, moves the top one out (swipe) or brings the previous one back (rewind)
// and reports both to the listener. Only the members the app uses.
public class CardsLayout extends RecyclerView.LayoutManager {
    public final CardEventListener listener;
    // Tilt of a card leaving the stack, and the tilt step of the cards below the top one
    public float rotationDegrees = 20.0f;
    public float rotationStep;
    public int visibleCount = 3;
    public int topPosition;
    // The swipe running now; the settings of the next swipe and of the next rewind
    public InterpolatedAnimation pendingSwipe, swipeAnimation, rewindSetting;
    private InterpolatedAnimation returning;
    private int selected = -1;

    public CardsLayout(CardEventListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int count = state.getItemCount();
        for (int i = Math.min(topPosition + visibleCount, count) - 1; i >= topPosition; i--) {
            View card = recycler.getViewForPosition(i);
            addView(card);
            measureChildWithMargins(card, 0, 0);
            layoutDecoratedWithMargins(card, getPaddingLeft(), getPaddingTop(),
                    getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
            int depth = i - topPosition;
            // The card leaving the stack keeps its animation
            if (depth == 0 && pendingSwipe != null) continue;
            float scale = 1.0f - 0.04f * depth;
            card.animate().cancel();
            card.setTranslationX(0);
            card.setTranslationY(0);
            card.setScaleX(scale);
            card.setScaleY(scale);
            card.setRotation(depth == 0 ? 0 : (depth % 2 == 1 ? 1 : -1) * depth * rotationStep / visibleCount);
            if (depth == 0 && returning != null) {
                InterpolatedAnimation a = returning;
                returning = null;
                card.setTranslationX(-getWidth());
                card.animate().translationX(0).setDuration(a.duration).setInterpolator(a.interpolator);
            }
        }
        if (topPosition < count && selected != topPosition) {
            selected = topPosition;
            int position = topPosition;
            postOnAnimation(() -> listener.onCardPageSelected(position));
        }
    }

    public void relayout() {
        selected = -1;
        requestLayout();
    }

    // Swipes the top card out (position after the top) or brings the previous card back (position before it)
    void scrollToCard(int position) {
        if (pendingSwipe != null || position < 0 || position > getItemCount()) return;
        if (position > topPosition) {
            View top = findViewByPosition(topPosition);
            if (top != null)
                swipe(top, swipeAnimation != null ? swipeAnimation : new InterpolatedAnimation(1, 200, null));
        } else if (position < topPosition) {
            returning = rewindSetting != null ? rewindSetting : new InterpolatedAnimation(4, 200, null);
            topPosition = position;
            requestLayout();
        }
    }

    void swipe(View top, InterpolatedAnimation a) {
        pendingSwipe = a;
        float out = Math.max(getWidth(), getHeight()) * 1.5f;
        top.animate()
                .translationX(a.direction == 1 ? out : a.direction == 2 ? -out : top.getTranslationX())
                .translationY(a.direction == 3 ? -out : top.getTranslationY())
                .rotation(a.direction == 1 ? rotationDegrees : a.direction == 2 ? -rotationDegrees : 0)
                .setDuration(a.duration)
                .setInterpolator(a.interpolator)
                .withEndAction(() -> {
                    // A stack reset in between drops the swipe
                    if (pendingSwipe != a) return;
                    pendingSwipe = null;
                    listener.onCardSwiped(a.direction);
                    topPosition++;
                    requestLayout();
                });
    }
}
