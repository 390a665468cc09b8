/*
 * Frame layout that centers its first image child and places its first text child 8 px below it.
 * While animating is true, it draws four concentric rings behind the children, and each ring
 * expands and fades over a 3-second cycle. The ring center follows the view size, and each frame
 * requests the next one while any ring is active.
 */
package com.chat.chinadating.java;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public final class Ripple extends FrameLayout {
  public static final int rippleColor = Color.parseColor("#fce4ec");
  public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  /**
   * baseRadius is 50 dp in pixels, and maxRadius, seven times that, is the extra growth over one
   * cycle.
   */
  public final float baseRadius;
  public final float maxRadius;
  public final byte ringCount;
  public final int ringDelay;
  public long startTime;
  public float centerX, centerY;
  public boolean animating;
  public ImageView imageView;
  public TextView textView;

  public Ripple(Context context, AttributeSet attrs) {
    super(context, attrs);
    setWillNotDraw(false);
    paint.setColor(rippleColor);
    paint.setStyle(Paint.Style.FILL);
    baseRadius = context.getResources().getDisplayMetrics().density * 50f;
    ringCount = 4;
    ringDelay = 750;
    maxRadius = baseRadius * 7f;
  }

  @Override
  public final void onDetachedFromWindow() {
    animating = false;
    imageView = null;
    textView = null;
    super.onDetachedFromWindow();
  }

  @Override
  public final void onLayout(boolean changed, int l, int t, int r, int b) {
    if (getChildCount() == 0) return;

    // Children are cached once found and are cleared only on detach; the loop stops as soon as
    // both are set.
    for (int i = 0; i < getChildCount() && (imageView == null || textView == null); i++) {
      View child = getChildAt(i);
      if (child instanceof ImageView && imageView == null) {
        imageView = (ImageView) child;
      } else if (child instanceof TextView && textView == null) {
        textView = (TextView) child;
      }
    }

    if (imageView != null) {
      int imgW = imageView.getMeasuredWidth();
      int imgH = imageView.getMeasuredHeight();
      int width = r - l;
      int height = b - t;

      // Halving by shift; example: a width of 400 and an image of 120 give x 140.
      int imgX = (width - imgW) >> 1;
      int imgY = (height - imgH) >> 1;
      imageView.layout(imgX, imgY, imgX + imgW, imgY + imgH);

      View textTarget = textView;
      if (textTarget != null) {
        int txtW = textTarget.getMeasuredWidth();
        int txtH = textTarget.getMeasuredHeight();
        int txtX = (width - txtW) >> 1;
        // The text is not centered vertically but sits 8 px under the image, and it is laid out
        // only when an image exists.
        int txtY = imageView.getBottom() + 8;
        textTarget.layout(txtX, txtY, txtX + txtW, txtY + txtH);
      }
    }
  }

  @Override
  public final void onSizeChanged(int w, int h, int oldw, int oldh) {
    centerX = 0.5f * w;
    centerY = 0.5f * h;
  }

  @Override
  public final void dispatchDraw(Canvas canvas) {
    if (animating) {
      int maxAlpha = 255;
      int threshold = 5;
      float total = 3000f;
      long elapsed = SystemClock.uptimeMillis() - startTime;
      boolean active = false;

      // Each ring is offset in time, grows outward and fades over one cycle.
      for (int i = 0; i < ringCount; ++i) {
        // Example: elapsed 1000 ms, ring 1: (1000 + 750) % 3000 / 3000 ≈ 0.58, alpha ≈ 106, radius
        // = base + 0.58 × maxRadius; the rings are 750 ms apart, so four of them span the cycle.
        float progress = (elapsed + ringDelay * i) % (long) total / total;
        if (progress < 1f) {
          int alpha = (int) ((1f - progress) * maxAlpha);
          // Rings at alpha 5 or less are not drawn but still count as active.
          if (alpha > threshold) {
            paint.setAlpha(alpha);
            canvas.drawCircle(centerX, centerY, baseRadius + maxRadius * progress, paint);
          }
          active = true;
        }
      }

      if (active) postInvalidateOnAnimation();
      else animating = false;
    }
    // The children draw after the rings, so they stay on top of them.
    super.dispatchDraw(canvas);
  }
}
