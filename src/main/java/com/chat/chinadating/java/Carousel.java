package com.chat.chinadating.java;

import pager.PagerAdapter;

import ui.listeners.CarouselAdapter;
import ui.listeners.CarouselPager;
import ui.listeners.DotsView;
import ui.listeners.ImageClickListener;
import ui.listeners.ImageListener;
import ui.listeners.ImageTapListener;
import ui.listeners.PageChangeListener;
import ui.listeners.PagerScroller;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

@RemoteViews.RemoteView
public final class Carousel extends FrameLayout {
    // ViewPager's private scroller field, replaced by a custom scroller
    public static final Field pagerScrollerField;
    // Pre-built paints shared across all Carousel instances
    public static final Paint selectedPaint   = new Paint(1); // opaque
    public static final Paint unselectedPaint = new Paint(1); // translucent

    // ── State ─────────────────────────────────────────────────────────────────
    public final CarouselPager pager;
    public final ImageView[]   images = new ImageView[9];
    public final float[]       alphas = new float[9];
    public final DotsView      dotsView;
    public final float         dotSize;     // px: 3dp
    public final float         dotSpacing;  // px: three dot sizes
    public float touchX;
    public float touchY;
    public byte pageCount;
    public byte pageIndex;
    public ImageListener imageListener;
    public ImageClickListener imageClickListener;

    // ── Constructor ───────────────────────────────────────────────────────────

    public Carousel(Context context, AttributeSet attrs) {
        super(context, attrs);

        // HARDWARE layer — renders the carousel subtree through the GPU compositor.
        setLayerType(LAYER_TYPE_HARDWARE, null);

        final float density = context.getResources().getDisplayMetrics().density;

        // Dots: 3dp size, spacing three times that
        dotSize    = 3.0f * density;
        dotSpacing = dotSize * 3.0f;

        // ── Image slots ───────────────────────────────────────────────────────
        // Pre-populate all 9 ImageViews.
        // All slots are MATCH_PARENT × MATCH_PARENT for full-bleed cropping.
        for (int i = 0; i < 9; i++) {
            ImageView iv = new ImageView(context);
            iv.setLayoutParams(new LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The click listener carries the slot index
            iv.setOnClickListener(new ImageTapListener(this, i));
            images[i] = iv;
        }

        // ── Pager setup ───────────────────────────────────────────────────────
        pager = new CarouselPager(context);

        // Inject the custom PagerScroller into the private ViewPager field 'n'.
        // If injection fails, the default scroller stays.
        try {
            PagerScroller scroller = new PagerScroller(context);
            pagerScrollerField.set(pager, scroller);
        } catch (Exception ignored) {}

        pager.setId(View.generateViewId());
        // Keep adjacent images rendered
        pager.setOffscreenPageLimit(4);
        // OVER_SCROLL_NEVER: suppresses the glow effect at pager edges
        pager.setOverScrollMode(OVER_SCROLL_NEVER);
        pager.addOnPageChangeListener(new PageChangeListener(this, 0));

        dotsView = new DotsView(this, context);

        // ── Layout ────────────────────────────────────────────────────────────
        // Pager fills the entire Carousel
        addView(pager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // DotsView sits at the bottom with a 25dp margin
        LayoutParams dotsParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, -2);
        dotsParams.gravity      = Gravity.BOTTOM;
        dotsParams.bottomMargin = (int) (density * 25);
        addView(dotsView, dotsParams);

        // Wire the image binder — called by the pager as pages come into view
        pager.setAdapter(new CarouselAdapter(this));
    }

    // ── Setters ───────────────────────────────────────────────────────────────

    public void setImageClickListener(ImageClickListener li) {
        imageClickListener = li;
    }

    public void setImageListener(ImageListener imageListener) {
        this.imageListener = imageListener;
    }

    /** Update page count, notify pager, reset dots. No-op if count is unchanged. */
    public void setPageCount(int pageCount) {
        if (pageCount == this.pageCount) return;
        this.pageCount = (byte) Math.min(pageCount, 9);
        PagerAdapter pa = pager.getAdapter();
        if (pa != null) {
            synchronized (pa) {
                DataSetObserver observer = pa.mViewPagerObserver;
                if (observer != null) observer.onChanged();
            }
            pa.mObservable.notifyChanged();
        }
        int size = pageCount;
        int visibility = size > 1 ? View.VISIBLE : View.GONE;
        DotsView dots = dotsView;
        dots.setVisibility(visibility);
        if (size > 1) dots.reset();
        dots.invalidate();
    }

    // ── Static initialisation ──────────────────────────────────────────────────

    static {
        int SELECTED_DOT_COLOR   = Color.parseColor("#EEEEEE");
        int UNSELECTED_DOT_COLOR = Color.parseColor("#66EEEEEE");

        selectedPaint.setColor(SELECTED_DOT_COLOR);
        unselectedPaint.setColor(UNSELECTED_DOT_COLOR);

        try {
            Field f = ViewPager.class.getDeclaredField("n");
            f.setAccessible(true);
            pagerScrollerField = f;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
