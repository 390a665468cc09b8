package ui.listeners;

import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.chat.chinadating.java.ZoomableImage;


/**
 * Touch listener that transforms a ZoomableImage or reports clicks to a ClickState.
 */
public final class ZoomTouchListener implements View.OnTouchListener
{
	/**
	 * Kind 0 drives a ZoomableImage; any other kind returns false.
	 */
	public final int kind;
	public final Object target;
	
	public ZoomTouchListener(Object target, int kind)
	{
		this.kind = kind;
		this.target = target;
	}
	
	@Override
	public final boolean onTouch(View view, MotionEvent event)
	{
		switch (kind) {
			case 0: {
				ZoomableImage image = (ZoomableImage) target;
				
				// Both detectors see every event, and their results are combined.
				boolean detector = image.gestureDetector.onTouchEvent(event);
				detector |= image.scaleDetector.onTouchEvent(event);
				
				switch (event.getActionMasked()) {
					case MotionEvent.ACTION_DOWN: // Single finger pressed
						// A down within 300 ms of a double tap is ignored so the zoom animation is
						// not cancelled.
						if (SystemClock.uptimeMillis() - image.lastEventTime >= 300L) {
							if (image.animator.isRunning()) image.animator.cancel();
							image.velocityTracker.clear();
							image.velocityTracker.addMovement(event);
							// MOVE rebuilds the matrix from this snapshot plus the total offset
							// from downPoint, so dx and dy are cumulative, not per event.
							image.matrixBackup.set(image.imageMatrix);
							image.downPoint.set(event.getX(), event.getY());
							image.touchMode = 1; // drag
							image.parentView = image.getParent();
							if (image.parentView != null) {
								// The parent may not intercept while dragging. fitToBounds false
								// records that the parent is still blocked.
								image.parentView.requestDisallowInterceptTouchEvent(true);
								image.fitToBounds = false;
							}
						}
						detector = true;
						break;
					case MotionEvent.ACTION_POINTER_DOWN:
						// Two fingers pressed
						if (event.getPointerCount() > 1) {
							image.startScale = ZoomableImage.pointerDistance(event);
							// A scale starts only when pointers are more than 10 px apart, which
							// keeps the divisor in the MOVE case away from zero.
							if (image.startScale > 10f) {
								image.matrixBackup.set(image.imageMatrix);
								if (event.getPointerCount() < 2) {
									image.midPoint.set(event.getX(), event.getY());
								} else { // Calculate scale center point
									float x = event.getX(0) + event.getX(1);
									float y = event.getY(0) + event.getY(1);
									image.midPoint.set(x * 0.5f, y * 0.5f);
								}
								image.touchMode = 2; // scale
								detector = true;
							}
						}
						break;
					case MotionEvent.ACTION_MOVE:
						image.velocityTracker.addMovement(event);
						if (image.touchMode == 1) {
							float dx = event.getX() - image.downPoint.x;
							float dy = event.getY() - image.downPoint.y;
							// Get the image bounds
							image.imageMatrix.getValues(image.matrixValues);
							float matrixTranslationX = image.matrixValues[Matrix.MTRANS_X];
							float matrixTranslationY = image.matrixValues[Matrix.MTRANS_Y];
							float actualScaleX = image.matrixValues[Matrix.MSCALE_X];
							float drawableWidth = image.imageWidth * actualScaleX;
							float drawableHeight = image.imageHeight * actualScaleX;
							// A mostly horizontal drag (dx more than twice dy) hands the touch
							// back to the parent. This happens when the image is no wider than the
							// view, or when it is already at the edge the drag moves toward.
							if (!image.fitToBounds && Math.abs(dx) > 2f * Math.abs(dy)) {
								boolean touchAtLeft = matrixTranslationX >= 0f && dx > 0f;
								if (drawableWidth <= image.viewWidth || touchAtLeft
									|| matrixTranslationX <= image.viewWidth - drawableWidth && dx < 0)
								{
									if (image.parentView != null) {
										image.parentView.requestDisallowInterceptTouchEvent(false);
										image.fitToBounds = true;
									}
								}
							}
							// Movement past an edge is damped by the overshoot as a fraction of
							// the view size. With viewWidth 1000 and an overshoot of 250, dx is
							// scaled by 0.75; an overshoot at or above the width stops movement.
							if (drawableWidth > image.viewWidth) { // Image does need to be constrained
								if (matrixTranslationX + dx > 0f) {
									// Image left edge is too far right and needs to be constrained
									float difference = (matrixTranslationX + dx) / image.viewWidth;
									float finalDifference = Math.min(1f, difference);
									dx = dx * (1f - finalDifference);
								} else if (matrixTranslationX + drawableWidth + dx < image.viewWidth) {
									// Image right edge is too far left and needs to be constrained
									float difference = (image.viewWidth - (matrixTranslationX + drawableWidth + dx)) / image.viewWidth;
									float finalDifference = Math.min(1f, difference);
									dx = dx * (1f - finalDifference);
								}
							}
							if (drawableHeight > image.viewHeight) { // Image does need to be constrained
								if (matrixTranslationY + dy > 0f) {
									// Image top edge is too far down and needs to be constrained
									float difference = (matrixTranslationY + dy) / image.viewHeight;
									float finalDifference = Math.min(1f, difference);
									dy = dy * (1f - finalDifference);
								} else if (matrixTranslationY + drawableHeight + dy < image.viewHeight) {
									// Image bottom edge is too far up and needs to be constrained
									float difference = (image.viewHeight - (matrixTranslationY + drawableHeight + dy)) / image.viewHeight;
									float finalDifference = Math.min(1f, difference);
									dy = dy * (1f - finalDifference);
								}
							}
							// Starting from the backup keeps repeated MOVE events from
							// compounding.
							image.imageMatrix.set(image.matrixBackup);
							image.imageMatrix.postTranslate(dx, dy);
							// Ensure the image is always constrained within the set borders
							image.constrainMatrix();
							detector = true;
						}
						else if (image.touchMode == 2 && event.getPointerCount() > 1) {
							// User is scaling the image
							float currentScale = ZoomableImage.pointerDistance(event);
							if (currentScale > 10f) { // Must be a small distance to avoid shakes
								// The scale is relative to the pointer distance at POINTER_DOWN
								// and is clamped to the same range as ScaleListener.
								float scale = currentScale / image.startScale;
								image.imageMatrix.set(image.matrixBackup);
								// Optimize the scale so it won't exceed min/max scale
								image.imageMatrix.getValues(image.matrixValues);
								float currentImageScale = image.matrixValues[Matrix.MSCALE_X];
								if (currentImageScale * scale < Math.min(0.8f, image.fitScale)) {
									scale = Math.min(0.8f, image.fitScale) / currentImageScale;
								}
								if (currentImageScale * scale > 5f) {
									scale = 5f / currentImageScale;
								}
								image.imageMatrix.postScale(scale, scale, image.midPoint.x, image.midPoint.y);
								// Ensure the image is always constrained within the set borders
								image.constrainMatrix();
								detector = true;
							}
						}
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						if (image.touchMode == 1) {
							// Velocity is in pixels per second, capped at 8000. This must run
							// before touchMode is reset, because onFling acts only while touchMode
							// is 1.
							image.velocityTracker.computeCurrentVelocity(1000, 8000f);
							float velocityX = image.velocityTracker.getXVelocity();
							float velocityY = image.velocityTracker.getYVelocity();
							if (Math.abs(velocityX) > 500f || Math.abs(velocityY) > 500f) {
								// Fling the image if velocity is high enough
								image.gestureDetector.onTouchEvent(event);
							}
						}
						// CANCEL also ends the gesture and releases the parent.
						image.touchMode = 0; // none
						image.fitToBounds = true;
						if (image.parentView != null) {
							image.parentView.requestDisallowInterceptTouchEvent(false);
						}
						detector = true;
						break;
					case MotionEvent.ACTION_POINTER_UP:
						// Lifting one finger ends the scale; dragging resumes only after a new
						// ACTION_DOWN.
						image.touchMode = 0; // none
						detector = true;
						break;
				}
				
				// touchMode has already been reset for ACTION_UP, so every up event reaches
				// performClick.
				if (event.getAction() == MotionEvent.ACTION_UP && image.touchMode == 0) {
					view.performClick();
				}
				return detector;
			}
			/* LIBRARY CODE (a material click-repeat touch listener merged here by R8; click.ClickState): out of the build, see README
			default: {
				ClickState state = (ClickState) target;
				if (event.getAction() == MotionEvent.ACTION_UP) {
					long elapsed = System.currentTimeMillis() - state.lastClickTime;
					if (elapsed < 0L || elapsed > 300L) {
						state.quickRepeat = false;
					}
					state.handleClick();
					state.quickRepeat = true;
					state.lastClickTime = System.currentTimeMillis();
				}
				return false;
			}
			*/
			default:
				return false;
		}
	}
}
