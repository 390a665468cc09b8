package com.chat.chinadating.java;

import app.listeners.ViewClickHandler;

import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import ui.listeners.DotSizeProperty;
import ui.listeners.DotsPageChangeListener;
import ui.listeners.PagerIndicatorObserver;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.util.AndroidRuntimeException;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public final class DotsIndicator extends FrameLayout {
    // Single color used for both filled and ring dot states (~50% alpha)
    public static final int DOT_COLOR = Color.parseColor("#80e8e8e8");
    // Shared across all DotsIndicator instances
    public static final DotSizeProperty SIZE_PROPERTY = new DotSizeProperty();
    // Base/ringed dot — stroke-only (hollow ring)
    public final GradientDrawable ringDrawable;
    // ImageViews of the ring dots — reused on reconfiguration
    public final ArrayList dots = new ArrayList<>(9);
    // Filled/selected dot — solid background
    public final GradientDrawable filledDrawable;
    // LayoutParams for dot image views — margins give the horizontal gap
    public final FrameLayout.LayoutParams dotParams;
    // Container for the ring dots — reconfigured on setViewPager
    public final LinearLayout dotRow;
    // Pixel measurements
    public final int dotSize;     // diameter of each dot
    public final int dotGap;      // margin on each side of a dot
    public final int sideMargin;  // left/right margin of the dot row
    public DotsPageChangeListener pageListener;
    public ViewPager viewPager;
    // Selected dot view wrapper — contains the filled ImageView
    public FrameLayout selectedHolder;
    // Spring animation: X position of the selected holder
    public SpringAnimation selectedAnimation;
    // Spring animation: size of the selected holder's image
    public SpringAnimation unselectedAnimation;
    // Observer registered on the pager's adapter
    public PagerIndicatorObserver adapterObserver;

    // ── Constructor ───────────────────────────────────────────────────────────

    public DotsIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Convert dp constants to physical pixels using the display density.
        final float density = getResources().getDisplayMetrics().density;
        final int dp8 = (int) (density * 8.0f);   // corner radius
        final int dp4 = (int) (density * 4.0f);
        final int dotStrokeWidth = (int) (density * 2.0f); // 2dp ring stroke
        final int DOT_COLOR = DotsIndicator.DOT_COLOR;

        // 14dp dot diameter
        dotSize    = (int) (14.0f * density);
        // 4dp margin on each side of a dot
        dotGap     = dp4;
        // 24dp side margin
        sideMargin = (int) (density * 24.0f);

        // ── Ring drawable (unselected) ────────────────────────────────────────
        ringDrawable = new GradientDrawable();
        ringDrawable.setShape(GradientDrawable.OVAL);
        ringDrawable.setCornerRadius((float) dp8);
        // Stroke only — transparent fill creates the "donut" appearance
        ringDrawable.setStroke(dotStrokeWidth, DOT_COLOR);

        // ── Filled drawable (selected) ────────────────────────────────────────
        filledDrawable = new GradientDrawable();
        filledDrawable.setShape(GradientDrawable.OVAL);
        filledDrawable.setCornerRadius((float) dp8);
        filledDrawable.setColor(DOT_COLOR); // solid fill

        // ── Dot LayoutParams ──────────────────────────────────────────────────
        dotParams = new FrameLayout.LayoutParams(dotSize, dotSize);
        dotParams.setMargins(dotGap, 0, dotGap, 0);

        // ── Dot row container ─────────────────────────────────────────────────
        dotRow = new LinearLayout(context);
        dotRow.setOrientation(LinearLayout.HORIZONTAL);

        // WRAP_CONTENT row with sideMargin on the left and right
        FrameLayout.LayoutParams rowParams = new FrameLayout.LayoutParams(-2, -2);
        rowParams.setMargins(sideMargin, 0, sideMargin, 0);
        addView(dotRow, rowParams);
    }

    // ── ViewPager binding ──────────────────────────────────────────────────────

    public void setViewPager(ViewPager vp) {
        cancelAnimations();
        viewPager = vp;
        if (vp == null || vp.getAdapter() == null) return;
        int count = vp.getAdapter().getCount();
        if (count <= 0) return;

        // Lazily create the selected dot (filled, animated holder).
        // ImageView is kept in the holder's tag.
        if (selectedHolder == null) {
            selectedHolder = createDot(false);
            ImageView selectedIconView = (ImageView) selectedHolder.getTag();
            addView(selectedHolder);

            // Spring: X position — page-to-page snapping without bounce.
            SpringAnimation xAnim = new SpringAnimation(
                    selectedHolder, SpringAnimation.TRANSLATION_X);
            SpringForce xSpring = new SpringForce();
            /* Library code (dynamicanimation, inlined bodies of SpringForce.setDampingRatio/setStiffness and SpringAnimation.setSpring): out of the build, see README.
            xSpring.mDampingRatio = 1.0f;
            xSpring.mInitialized  = false;
            xSpring.mNaturalFreq  = Math.sqrt(300.0f); // stiffness 300
            xSpring.mInitialized  = false;
            xAnim.mSpring = xSpring;
            */
            xSpring.setDampingRatio(1.0f);
            xSpring.setStiffness(300.0f); // stiffness 300
            xAnim.setSpring(xSpring);
            selectedAnimation = xAnim;

            // Spring: selected dot size.
            SpringAnimation sizeAnim = new SpringAnimation(selectedIconView, SIZE_PROPERTY);
            SpringForce sizeSpring = new SpringForce();
            /* Library code (dynamicanimation, inlined bodies of SpringForce.setDampingRatio/setStiffness and SpringAnimation.setSpring): out of the build, see README.
            sizeSpring.mDampingRatio = 1.0f;
            sizeSpring.mInitialized  = false;
            sizeSpring.mNaturalFreq  = Math.sqrt(300.0f); // stiffness 300
            sizeSpring.mInitialized  = false;
            sizeAnim.mSpring = sizeSpring;
            */
            sizeSpring.setDampingRatio(1.0f);
            sizeSpring.setStiffness(300.0f); // stiffness 300
            sizeAnim.setSpring(sizeSpring);
            unselectedAnimation = sizeAnim;
        }

        // Sync the ring dot pool with the pager's current page count.
        int currentSize = dots.size();
        int delta = count - currentSize;

        if (delta > 0) {
            // Grow pool: add ring dots with a click listener
            for (int i = 0; i < delta; i++) {
                FrameLayout dot = createDot(true);
                dot.setId(dots.size()); // ID = index in the dot list
                dot.setOnClickListener(new ViewClickHandler(this, 12));
                dots.add((ImageView) dot.getTag()); // tag = the inner ImageView
                dotRow.addView(dot);
            }
        } else if (delta < 0) {
            // Shrink pool: remove from the end
            for (int i = 0; i < -delta; i++) {
                dotRow.removeViewAt(dotRow.getChildCount() - 1);
                dots.remove(dots.size() - 1);
            }
        }

        // PageScrollListener drives the spring animations during page scroll.
        int stride = dotGap * 2 + dotSize; // horizontal distance between dot centers
        pageListener = new DotsPageChangeListener(this, stride);
        viewPager.addOnPageChangeListener(pageListener);

        // Move to the current page's position on bind
        float targetX = sideMargin + stride * vp.getCurrentItem();
        selectedAnimation.getSpring().setFinalPosition(targetX);
        unselectedAnimation.getSpring().setFinalPosition((float) dotSize);
        selectedAnimation.start();
        unselectedAnimation.start();

        // Register adapter observer — re-syncs dots when pager data changes
        adapterObserver = new PagerIndicatorObserver(this, vp);
        vp.getAdapter().registerDataSetObserver(adapterObserver);
    }

    // ── Dot factory ───────────────────────────────────────────────────────────

    /**
     * Creates a FrameLayout containing one dot.
     *
     * @param ring  true = stroke-only (ring), false = filled
     * @return FrameLayout with the ImageView stored as its "tag"
     */
    public final FrameLayout createDot(boolean ring) {
        FrameLayout wrapper = new FrameLayout(getContext());
        ImageView imageView = new ImageView(getContext());
        // Clone the drawable so each ImageView gets its own state
        imageView.setBackground(
                (ring ? ringDrawable : filledDrawable).getConstantState() != null
                        ? (ring ? ringDrawable : filledDrawable).getConstantState()
                                    .newDrawable().mutate()
                        : (ring ? ringDrawable : filledDrawable));
        imageView.setLayoutParams(dotParams);
        wrapper.addView(imageView);
        wrapper.setTag(imageView); // store reference for pool management
        return wrapper;
    }

    // ── Lifecycle ──────────────────────────────────────────────────────────────

    /**
     * Cancels all animations and unregisters all listeners.
     * Called before re-binding (setViewPager) and on detach.
     */
    public final void cancelAnimations() {
        SpringAnimation selected = selectedAnimation;
        if (selected != null) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                throw new AndroidRuntimeException("Animations may only be canceled on the main thread");
            }
            if (selected.isRunning()) selected.cancel();
        }
        SpringAnimation unselected = unselectedAnimation;
        if (unselected != null) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                throw new AndroidRuntimeException("Animations may only be canceled on the main thread");
            }
            if (unselected.isRunning()) unselected.cancel();
        }

        if (viewPager != null) {
            // Remove scroll listener from pager's internal listener list
            if (pageListener != null) {
                /* Library code (viewpager, inlined body of ViewPager.removeOnPageChangeListener): out of the build, see README.
                ArrayList list = viewPager.mOnPageChangeListeners;
                if (list != null) list.remove(pageListener);
                */
                viewPager.removeOnPageChangeListener(pageListener);
                pageListener = null;
            }
            // Remove data observer from adapter
            if (adapterObserver != null && viewPager.getAdapter() != null) {
                viewPager.getAdapter().unregisterDataSetObserver(adapterObserver);
                adapterObserver = null;
            }
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelAnimations(); // release observers/listeners
    }
}
