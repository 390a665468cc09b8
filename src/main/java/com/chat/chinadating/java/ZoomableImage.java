/*
 * Image view that draws through its own matrix so the picture can be panned and zoomed. Whenever
 * the view size or the image changes, fitToView scales the image to fit inside the view and
 * centers it, which resets any zoom, and constrainMatrix holds later changes within scale and edge
 * limits. Touch, gesture and scale handling are delegated to listeners that receive this view. The
 * matrix is saved and restored with the view state. Detaching cancels the animator and releases
 * the velocity tracker and the detectors.
 */
package com.chat.chinadating.java;

import ui.listeners.ZoomTouchListener;
import ui.listeners.GestureListener;
import ui.listeners.ScaleListener;



import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewParent;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

public final class ZoomableImage extends AppCompatImageView {
  public static final int DEFAULT_FLAGS = 0;
  public final ValueAnimator animator;
  public final VelocityTracker velocityTracker;
  public final Matrix imageMatrix = new Matrix();
  public final Matrix matrixBackup = new Matrix();
  public final PointF downPoint = new PointF();
  public final PointF midPoint = new PointF();
  public final PointF lastPoint = new PointF();
  public final float[] matrixValues = new float[9];
  /**
   * Guards against recycling the velocity tracker twice.
   */
  public boolean released = false;
  public float viewWidth, viewHeight;
  public float imageWidth, imageHeight;
  public long lastEventTime;
  public byte touchMode = 0;
  /**
   * Set by fitToView; when it is below 0.8 it also lowers the minimum zoom in constrainMatrix.
   */
  public float fitScale = 1f;
  public boolean fitToBounds = true;
  public GestureDetector gestureDetector;
  public ScaleGestureDetector scaleDetector;
  public ViewParent parentView;
  public float startScale;

  public ZoomableImage(Context context, AttributeSet attrs) {
    super(context, attrs, 0);
    setScaleType(ImageView.ScaleType.MATRIX);

    gestureDetector = new GestureDetector(context, new GestureListener(this));
    gestureDetector.setIsLongpressEnabled(false);

    scaleDetector = new ScaleGestureDetector(context, new ScaleListener(this, 0));
    scaleDetector.setQuickScaleEnabled(true);

    velocityTracker = android.view.VelocityTracker.obtain();

    animator = ValueAnimator.ofFloat(0f, 1f);
    animator.setDuration(200L);
    animator.setInterpolator(new OvershootInterpolator(0.8f));

    setOnTouchListener(new ZoomTouchListener(this, 0));
  }

  @Override
  public final void onDetachedFromWindow() {
    ValueAnimator anim = this.animator;
    // Stops a running animation and removes its listeners so none of them fires after detach.
    if (anim.isRunning()) anim.cancel();
    anim.removeAllUpdateListeners();

    if (!released) {
      velocityTracker.recycle();
      released = true;
    }

    setOnTouchListener(null);
    gestureDetector = null;
    scaleDetector = null;
    parentView = null;
    super.onDetachedFromWindow();
  }

  /**
   * Distance between the first two pointers; offsets of 3 and 4 give 5, and a single pointer gives
   * 0.
   */
  public static float pointerDistance(MotionEvent e) {
    if (e.getPointerCount() < 2) return 0f;
    float dx = e.getX(0) - e.getX(1);
    float dy = e.getY(0) - e.getY(1);
    return (float) Math.hypot(dx, dy);
  }

  // Clamps the scale to [min(0.8, fit scale), 5] and keeps the image centered or covering the view.
  public final void constrainMatrix() {
    Matrix m = imageMatrix;
    float[] v = matrixValues;
    m.getValues(v);

    // Example: a fitScale of 0.5 allows zooming out to 0.5, a fitScale of 1.2 allows 0.8, and
    // anything above 5 becomes 5; only v[0] is read, and both axes are set to the result.
    float scale = Math.max(Math.min(0.8f, fitScale), Math.min(v[0], 5f));
    float transX = v[2];
    float transY = v[5];

    float imgW = imageWidth * scale;
    float imgH = imageHeight * scale;
    float viewW = viewWidth;
    float viewH = viewHeight;

    float dx = viewW - imgW;
    // Narrower than the view, the image is centered; wider, its translation stays between dx and 0
    // so no gap shows at an edge; view 1000 and image 1500 give dx -500, so 100 becomes 0 and -700
    // becomes -500.
    transX = imgW <= viewW ? dx * 0.5f : Math.min(0f, Math.max(transX, dx));

    float dy = viewH - imgH;
    transY = imgH <= viewH ? dy * 0.5f : Math.min(0f, Math.max(transY, dy));

    // Writes back only on a change, so an unchanged matrix causes no extra setImageMatrix.
    if (scale != v[0] || transX != v[2] || transY != v[5]) {
      v[0] = scale;
      v[4] = scale;
      v[2] = transX;
      v[5] = transY;
      m.setValues(v);
      setImageMatrix(m);
    }
  }

  public final void fitToView() {
    Drawable d = getDrawable();
    float vw = viewWidth;
    float vh = viewHeight;
    // Before the first onSizeChanged both sizes are 0, so calls from the image setters return here
    // and onSizeChanged fits later.
    if (d == null || vw == 0 || vh == 0) return;

    float iw = imageWidth = d.getIntrinsicWidth();
    float ih = imageHeight = d.getIntrinsicHeight();

    // Example: a view of 1080 × 1920 and an image of 2000 × 1000 give scale 0.54 and an image of
    // 1080 × 540, so the offsets are 0 and 690.
    float scale = fitScale = Math.min(vw / iw, vh / ih);
    Matrix m = imageMatrix;
    m.setScale(scale, scale);
    m.postTranslate((vw - iw * scale) * 0.5f, (vh - ih * scale) * 0.5f);
    setImageMatrix(m);
  }

  @Override
  public final void onRestoreInstanceState(Parcelable state) {
    if (state instanceof Bundle) {
      Bundle bundle = (Bundle) state;
      float[] matrixValues = bundle.getFloatArray("matrix");
      // The matrix is applied before super restores the rest, and a missing or wrong-length array
      // leaves the current matrix.
      if (matrixValues != null && matrixValues.length == 9) {
        imageMatrix.setValues(matrixValues);
        setImageMatrix(imageMatrix);
      }

      Object superState;
      // API 34 has the typed getter; older releases use the untyped one with a type check.
      if (Build.VERSION.SDK_INT >= 34) {
        superState = bundle.getParcelable("superState", Parcelable.class);
      } else {
        superState = bundle.getParcelable("superState");
        if (!Parcelable.class.isInstance(superState)) {
          superState = null;
        }
      }
      super.onRestoreInstanceState((Parcelable) superState);
    } else {
      super.onRestoreInstanceState(state);
    }
  }

  @Override
  public final void onDraw(Canvas canvas) {
    Drawable d = getDrawable();
    if (d instanceof BitmapDrawable) {
      Bitmap bmp = ((BitmapDrawable) d).getBitmap();
      // Drawing a recycled bitmap throws, so the frame is skipped instead.
      if (bmp == null || bmp.isRecycled()) return;
    }
    super.onDraw(canvas);
  }

  @Override
  public final void onRtlPropertiesChanged(int layoutDirection) {
    super.onRtlPropertiesChanged(layoutDirection);
    // 1 is the right-to-left direction: the image is mirrored about the view's horizontal center,
    // then clamped again.
    if (layoutDirection == 1) {
      imageMatrix.preScale(-1f, 1f, viewWidth * 0.5f, 0f);
      constrainMatrix();
    }
  }

  @Override
  public final Parcelable onSaveInstanceState() {
    Bundle bundle = new Bundle();
    bundle.putParcelable("superState", super.onSaveInstanceState());
    float[] m = new float[9];
    imageMatrix.getValues(m);
    // All nine values are stored, so translation and scale are both restored.
    bundle.putFloatArray("matrix", m);
    return bundle;
  }

  @Override
  public final void onSizeChanged(int w, int h, int oldw, int oldh) {
    viewWidth = w;
    viewHeight = h;
    parentView = getParent();
    // A resize refits the image, so any zoom is lost.
    if (getDrawable() != null) fitToView();
  }

  /**
   * Each image setter refits the new image, which resets zoom and pan.
   */
  @Override
  public void setImageBitmap(Bitmap bitmap) {
    super.setImageBitmap(bitmap);
    fitToView();
  }

  @Override
  public void setImageDrawable(Drawable drawable) {
    super.setImageDrawable(drawable);
    fitToView();
  }

  @Override
  public void setImageResource(int resId) {
    super.setImageResource(resId);
    fitToView();
  }

  @Override
  public void setImageURI(android.net.Uri uri) {
    super.setImageURI(uri);
    fitToView();
  }
}
