/*
 * Lays out two children on one row, one pinned to the start edge and one to the end edge, both
 * centered vertically, with the sides swapped when the layout direction is right-to-left.
 * onViewAdded and onViewRemoved keep firstChild and secondChild pointing at child indexes 0 and 1.
 * onMeasure gives the first child up to half the inner width and the second whatever remains, and
 * onLayout places each child from its padding edge. Children past index 1 are neither measured nor
 * placed.
 */
package com.chat.chinadating.Profile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public final class RTLAwareLayout extends ViewGroup {
    public final boolean isRtl;
    public final int padding; // In pixels
    public final int minHeight; // In pixels

    public View firstChild;
    public View secondChild;
    public static final int unspecifiedSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

    public RTLAwareLayout(Context context,  AttributeSet attrs) {
        super(context, attrs, 0);
        float density = context.getResources().getDisplayMetrics().density;

        // Read once here from the configuration, so this instance keeps the direction it was
        // created with.
        isRtl = context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;

        // At density 2, padding is 32 px and minHeight 110 px; the cast drops any fractional part.
        padding = (int) (16 * density);
        minHeight = (int) (55 * density);
    }

    public static void layoutCenteredVertically(View child, int left, int centerY) {
        // The top is centerY minus half the measured height, rounded down by the shift; a 40 px
        // child at centerY 50 spans 30 to 70.
        final int halfHeight = child.getMeasuredHeight() >> 1;
        child.layout(left, centerY - halfHeight, left + child.getMeasuredWidth(), centerY + halfHeight);
    }

    @Override
    public final void onViewAdded(View child) {
        super.onViewAdded(child);
        final int childCount = getChildCount();
        firstChild = childCount > 0 ? getChildAt(0) : null;
        secondChild = childCount > 1 ? getChildAt(1) : null;
    }

    @Override
    public final void onViewRemoved(View child) {
        super.onViewRemoved(child);
        final int childCount = getChildCount();
        firstChild = childCount > 0 ? getChildAt(0) : null;
        secondChild = childCount > 1 ? getChildAt(1) : null;
    }


    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        final int contentWidth = r - l;
        // Relative to this view's own top, because child layout coordinates are local to the
        // parent.
        final int centerY = (b - t) >> 1;

        final View leftChild;
        final View rightChild;
        if (isRtl) {
            leftChild = secondChild;
            rightChild = firstChild;
        } else {
            leftChild = firstChild;
            rightChild = secondChild;
        }

        // Start of left child
        layoutCenteredVertically(leftChild, padding, centerY);

        // End of right child
        final int rightChildStart = contentWidth - padding - rightChild.getMeasuredWidth();
        // Right-aligns the end child: width 720, padding 32 and a child 100 wide give a start of
        // 588.
        layoutCenteredVertically(rightChild, rightChildStart, centerY);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int doublePadding = padding << 1;
        final int viewWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        // Despite its name this is a plain pixel size, the inner width between the two paddings.
        final int childWidthSpec = viewWidth - doublePadding;

        // Split the available width equally between children
        final int width = childWidthSpec >> 1;

        firstChild.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST), unspecifiedSpec);
        // The second child gets what the first left over, minus a padding-sized gap: an inner
        // width of 656 and a 200 px first child leave it at most 424.
        secondChild.measure(View.MeasureSpec.makeMeasureSpec(childWidthSpec - firstChild.getMeasuredWidth() - padding, View.MeasureSpec.AT_MOST), unspecifiedSpec);

        final int viewHeight = Math.max(Math.max(firstChild.getMeasuredHeight(), secondChild.getMeasuredHeight()), minHeight);
        // The width always equals the incoming spec size (656 + 64 = 720), whatever the spec mode;
        // the height is the taller child, never below minHeight.
        setMeasuredDimension(childWidthSpec + doublePadding, viewHeight);
    }
}
