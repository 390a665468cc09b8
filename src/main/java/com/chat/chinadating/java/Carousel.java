package com.chat.chinadating.java;

import androidx.viewpager.widget.PagerAdapter;

import ui.listeners.CarouselPagerAdapter;
import ui.listeners.CarouselIndicatorView;
import ui.listeners.ImageClickListener;
import ui.listeners.ImageListener;
import ui.listeners.CarouselImageClickListener;
import ui.listeners.PageChangeHandler;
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
    public final ViewPager pager;
    public final ImageView[]   images = new ImageView[9];
    public final float[]       dotPositions = new float[9];
    public final CarouselIndicatorView      dotsView;
    public final float         dotSize;     // px: 3dp
    public final float         dotSpacing;  // px: three dot sizes
    public float indicatorX;
    public float pageOffset;
    public byte imageCount;
    public byte currentIndex;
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
            iv.setOnClickListener(new CarouselImageClickListener(this, i));
            images[i] = iv;
        }

        // ── Pager setup ───────────────────────────────────────────────────────
        pager = new ViewPager(context);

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
        pager.addOnPageChangeListener(new PageChangeHandler(this, 0));

        dotsView = new CarouselIndicatorView(this, context);

        // ── Layout ────────────────────────────────────────────────────────────
        // Pager fills the entire Carousel
        addView(pager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // DotsView sits at the bottom with a 25dp margin
        LayoutParams dotsParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, -2);
        dotsParams.gravity      = Gravity.BOTTOM;
        dotsParams.bottomMargin = (int) (density * 25);
        addView(dotsView, dotsParams);

        // Wire the image binder — called by the pager as pages come into view
        pager.setAdapter(new CarouselPagerAdapter(this));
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
        if (pageCount == this.imageCount) return;
        this.imageCount = (byte) Math.min(pageCount, 9);
        PagerAdapter pa = pager.getAdapter();
        if (pa != null) {
            synchronized (pa) {
                /* Library code (viewpager, inlined body of PagerAdapter.notifyDataSetChanged): out of the build, see README.
                DataSetObserver observer = pa.mViewPagerObserver;
                if (observer != null) observer.onChanged();
                */
                pa.notifyDataSetChanged();
            }
            /* Library code (viewpager, inlined body of PagerAdapter.notifyDataSetChanged): out of the build, see README.
            pa.mObservable.notifyChanged();
            */
        }
        int size = pageCount;
        int visibility = size > 1 ? View.VISIBLE : View.GONE;
        CarouselIndicatorView dots = dotsView;
        dots.setVisibility(visibility);
        if (size > 1) dots.updateDotPositions();
        dots.invalidate();
    }

    // ── Static initialisation ──────────────────────────────────────────────────

    static {
        int SELECTED_DOT_COLOR   = Color.parseColor("#EEEEEE");
        int UNSELECTED_DOT_COLOR = Color.parseColor("#66EEEEEE");

        selectedPaint.setColor(SELECTED_DOT_COLOR);
        unselectedPaint.setColor(UNSELECTED_DOT_COLOR);

        try {
            Field f = ViewPager.class.getDeclaredField("mScroller");
            f.setAccessible(true);
            pagerScrollerField = f;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
