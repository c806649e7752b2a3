/*
 * Keeps one Matrix as the sole record of the image's scale and position, and pushes it to the view
 * with setImageMatrix after each change. fitImage rebuilds the matrix whenever the drawable or the
 * view size changes. Pinch gestures from the ScaleGestureDetector and single-finger drags both
 * apply post-operations in view coordinates. After every change, keepInside shifts the image back
 * so it either covers the view or sits centred in it. The fitScale value set by fitImage is the
 * lower bound for zooming.
 */
package com.jalnoria.eber.driver.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view the user can zoom with two fingers (from the fitted size up to MAX_ZOOM times) and
 * drag while zoomed. The image starts fitted and centred, and it is kept from leaving the view.
 */
public class ZoomInZoomOutImageView extends AppCompatImageView {

  /**
   * The upper limit is relative to fitScale. With fitScale 0.5, the scale can reach at most 2.
   */
  private static final float MAX_ZOOM = 4f;

  private final Matrix imageMatrix = new Matrix();
  private final ScaleGestureDetector scaleDetector;
  /**
   * Scale at which the whole image fits the view. It stays 1 until fitImage has both a drawable
   * and a measured size.
   */
  private float fitScale = 1f;
  private float lastX, lastY;
  /**
   * Id of the finger whose movement drives the drag; INVALID_POINTER_ID means no finger is down.
   */
  private int activePointerId = MotionEvent.INVALID_POINTER_ID;

  public ZoomInZoomOutImageView(Context context) {
    this(context, null);
  }

  public ZoomInZoomOutImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // With ScaleType.MATRIX the view draws through setImageMatrix; other scale types ignore the
    // matrix.
    setScaleType(ScaleType.MATRIX);
    scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
      @Override
      public boolean onScale(ScaleGestureDetector detector) {
        float current = getCurrentScale();
        // Clamps the new scale to fitScale..fitScale×MAX_ZOOM. For example, fitScale 0.5, current
        // scale 1.8 and a gesture factor of 1.25 give 2.25, which is clamped to 2.0.
        float target = Math.max(fitScale, Math.min(fitScale * MAX_ZOOM, current * detector.getScaleFactor()));
        // postScale multiplies the existing scale, so it needs the ratio rather than the target:
        // 2.0 / 1.8 ≈ 1.11 in the example above.
        float factor = target / current;
        // Scaling about the gesture focus keeps the point between the fingers fixed on screen.
        imageMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
        keepInside();
        return true;
      }
    });
  }

  @Override
  public void setImageDrawable(Drawable drawable) {
    super.setImageDrawable(drawable);
    // fitImage returns early while the view is still unmeasured; onSizeChanged fits the image once
    // a size is known.
    fitImage();
  }

  @Override
  public void setImageResource(int resId) {
    super.setImageResource(resId);
    fitImage();
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    fitImage();
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // The detector sees every event first, so isInProgress is already current when ACTION_MOVE is
    // handled below.
    scaleDetector.onTouchEvent(event);
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        // The first finger down becomes the dragging pointer, and its position is the drag origin.
        activePointerId = event.getPointerId(0);
        lastX = event.getX();
        lastY = event.getY();
        break;
      case MotionEvent.ACTION_MOVE: {
        // A pointer's index can change as fingers come and go, so it is looked up by id. The
        // lookup returns -1 when that id is not in the event.
        int index = event.findPointerIndex(activePointerId);
        if (index < 0) {
          break;
        }
        float x = event.getX(index);
        float y = event.getY(index);
        // No drag while the second finger is scaling.
        if (!scaleDetector.isInProgress()) {
          imageMatrix.postTranslate(x - lastX, y - lastY);
          keepInside();
        }
        // The last position is updated even while scaling, so a drag that resumes afterwards does
        // not jump by the distance the finger moved during the pinch.
        lastX = x;
        lastY = y;
        break;
      }
      case MotionEvent.ACTION_POINTER_UP: {
        // When the finger that was dragging lifts, the drag continues with the other one.
        int index = event.getActionIndex();
        if (event.getPointerId(index) == activePointerId) {
          // Of the first two pointers, the one that did not lift takes over, and its position
          // becomes the new drag origin.
          int newIndex = index == 0 ? 1 : 0;
          activePointerId = event.getPointerId(newIndex);
          lastX = event.getX(newIndex);
          lastY = event.getY(newIndex);
        }
        break;
      }
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        activePointerId = MotionEvent.INVALID_POINTER_ID;
        break;
    }
    // Returning true claims the gesture, so the later MOVE and UP events keep arriving here.
    return true;
  }

  private float getCurrentScale() {
    float[] values = new float[9];
    imageMatrix.getValues(values);
    // Reading only the X scale is enough because every postScale here uses the same factor for
    // both axes.
    return values[Matrix.MSCALE_X];
  }

  /**
   * Scales the image to fit the view and centres it.
   */
  private void fitImage() {
    Drawable drawable = getDrawable();
    if (drawable == null || getWidth() == 0 || getHeight() == 0
        || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
      return;
    }
    float width = drawable.getIntrinsicWidth();
    float height = drawable.getIntrinsicHeight();
    // The smaller ratio fits the whole image. For example, a 1000x500 image in a 500x500 view
    // gives min(0.5, 1) = 0.5, drawn at 500x250.
    fitScale = Math.min(getWidth() / width, getHeight() / height);
    // Resetting discards any earlier zoom and pan before the fit is applied.
    imageMatrix.reset();
    imageMatrix.postScale(fitScale, fitScale);
    // In the example above, the translation is (0, 125), which centres the 250px height in the
    // 500px view.
    imageMatrix.postTranslate((getWidth() - width * fitScale) / 2f, (getHeight() - height * fitScale) / 2f);
    setImageMatrix(imageMatrix);
  }

  /**
   * A side of the image smaller than the view is centred; a larger one may not show a gap at
   * either edge.
   */
  private void keepInside() {
    Drawable drawable = getDrawable();
    if (drawable == null) {
      return;
    }
    // Mapping the intrinsic bounds through the matrix gives the image's current rectangle on
    // screen.
    RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    imageMatrix.mapRect(bounds);
    imageMatrix.postTranslate(correction(bounds.left, bounds.right, getWidth()),
        correction(bounds.top, bounds.bottom, getHeight()));
    setImageMatrix(imageMatrix);
  }

  private static float correction(float start, float end, float viewSize) {
    if (end - start <= viewSize) {
      // For a side that fits, the image is centred. An image spanning 50..350 in a 500px view is
      // 300 wide, so the shift is 100 − 50 = 50, moving it to 100..400.
      return (viewSize - (end - start)) / 2f - start;
    }
    if (start > 0) {
      // The image is wider than the view but shows a gap at the start, so it is pulled back by
      // that gap; a start of 20 gives −20.
      return -start;
    }
    if (end < viewSize) {
      // A gap at the end is closed by shifting toward it by the gap's size.
      return viewSize - end;
    }
    // The image already covers both edges, so no shift is needed.
    return 0;
  }
}
