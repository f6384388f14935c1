package com.velvovik.vtplib.imagemeasure;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.velvovik.vtplib.image.MotionGeometry;
import com.velvovik.vtplib.imagemeasure.listener.PointMapper;
import com.velvovik.vtplib.imagemeasure.listener.ZoomListener;

/**
 * Image view supporting drag, pinch zoom and double-tap zoom.
 */

public class ZoomableImageView extends AppCompatImageView
  implements PointMapper
{

  /**
   * Zoom limits are multiples of the initial fit scale. 1.0 keeps the image from shrinking below
   * the fit, and 5.0 caps both maxZoom and doubleZoom.
   */
  private static float minZoom = 1.0f;

  private static float maxZoomLimit= 5.0f;
  private static float defaultDoubleZoom= 2.5f;

  /**
   * Per-instance limits. The setters cap them at maxZoomLimit but set no lower bound.
   */
  private float maxZoom = maxZoomLimit;
  private float doubleZoom = defaultDoubleZoom;

  /* Touch Events */
  protected Matrix currentMatrix;
  /**
   * Copy of currentMatrix taken at ACTION_DOWN and at pinch start. Each move restarts from it, so
   * offsets are measured from the gesture start rather than added up.
   */
  protected Matrix savedMatrix;
  // 0 = none, 1 = drag, 2 = pinch zoom
  protected int touchMode = 0;

  protected boolean pinchZoomLocked = false;
  protected boolean doubleZoomLocked = false;

  /**
   * Content size used for the pan limits: the drawable's intrinsic size, or the measure-spec size
   * when there is no drawable or its intrinsic width is 0.
   */
  protected int zoomableImageWidth = 0;
  protected int zoomableImageHeight = 0;

  protected PointF pinchCenter;
  protected PointF lastTouchPoint;
  /**
   * Pointer distance at pinch start. The scale factor is the current distance divided by this one;
   * 200 px at the start and 300 px now gives 1.5.
   */
  protected float pinchSpacing;
  /**
   * Fit-center matrix rebuilt in onMeasure. Reset, double tap, pan limits and zoom limits are all
   * measured against it.
   */
  private Matrix initialMatrix;

  private GestureDetector gestureDetector;

  /**
   * Pointers 0 and 1 stored at ACTION_POINTER_DOWN in the order x0, x1, y0, y1; set to null on
   * down and up.
   */
  protected float[] pointerCoords = null;

  private ZoomListenerDispatcher viewListener;


  public ZoomableImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    currentMatrix = new Matrix();
    savedMatrix = new Matrix();
    pinchSpacing = 1f;
    pinchCenter = new PointF();
    initialMatrix = new Matrix();
    lastTouchPoint = new PointF();

    gestureDetector = new GestureDetector(context,new DoubleTapListener());

    // The image matrix set through setImageMatrix only takes effect with the MATRIX scale type.
    this.setScaleType(ScaleType.MATRIX);
  }

  public ZoomableImageView(Context context, AttributeSet attrs) {
    super(context, attrs);

    currentMatrix = new Matrix();
    savedMatrix = new Matrix();
    pinchSpacing = 1f;
    pinchCenter = new PointF();
    initialMatrix = new Matrix();
    lastTouchPoint = new PointF();

    gestureDetector = new GestureDetector(context,new DoubleTapListener());

    this.setScaleType(ScaleType.MATRIX);
  }

  @Override
  public final PointF toViewPoint(final PointF imagePoint) {
    float[] pts = new float[] {imagePoint.x, imagePoint.y};
    final Matrix mtx = getImageMatrix();
    if (mtx != null) {
      mtx.mapPoints(pts);
      return new PointF(pts[0], pts[1]);
    } else {
      return imagePoint;
    }
  }

  public final void setViewListener(ZoomListener l) {
    // Detaches the touch listener while the dispatcher is created or extended. A listener equal to
    // one already registered is not added again.
    setOnTouchListener(null);

    if (viewListener == null)
      viewListener = new ZoomListenerDispatcher();

    viewListener.addListener(l);

    setOnTouchListener(viewListener);
  }

  @Override
  public final PointF toImagePoint(final PointF viewPoint) {
    float[] pts = new float[] {viewPoint.x, viewPoint.y};
    Matrix mtx = new Matrix();
    // If the matrix cannot be inverted, for example at zero scale, the input point is returned
    // unchanged.
    if (getImageMatrix().invert(mtx)) {
      mtx.mapPoints(pts);
      return new PointF(pts[0], pts[1]);
    } else {
      return viewPoint;
    }
  }


  public final void resetMatrix() {
    currentMatrix.set(initialMatrix);
    setImageMatrix(currentMatrix);
    if (viewListener != null) {
      viewListener.onSizeChanged(this, getZoomableImageWidth(),
          getZoomableImageHeight());
    }
    invalidate();
  }



  public final boolean isZoomLocked() {
    // True only when both pinch zoom and double-tap zoom are locked.
    return this.pinchZoomLocked && this.doubleZoomLocked;
  }

  /**
   * Checks if current matrix differs from the initial matrix.
   *
   * @return true, if is transformed
   */
  public final boolean isTransformed() {
    // Exact value comparison: a drag back to the start position counts as untransformed only if
    // the values match exactly.
    return !currentMatrix.equals(initialMatrix);
  }

  /**
   * Gets the double zoom.
   *
   * @return the double zoom
   */
  public float getDoubleZoom() {
    return doubleZoom;
  }

  /**
   * Gets the max zoom.
   *
   * @return the max zoom
   */
  public float getMaxZoom() {
    return maxZoom;
  }

  @Override
  public Matrix getProjectionMatrix() {
    return getImageMatrix();
  }

  /**
   * get initialMatrix scale x.
   *
   * @return scale x
   */
  protected float getScaleXFromInitMatrix() {
    float[] m = new float[9];
    initialMatrix.getValues(m);
    return m[Matrix.MSCALE_X];
  }

  /**
   * get current scale x.
   *
   * @return scale x of the current matrix
   */
  protected float getScaleXFromMatrix() {
    float[] m = new float[9];
    currentMatrix.getValues(m);
    return m[Matrix.MSCALE_X];
  }

  /**
   * get initialMatrix scale y.
   *
   * @return scale y
   */
  protected float getScaleYFromInitMatrix() {
    float[] m = new float[9];
    initialMatrix.getValues(m);
    return m[Matrix.MSCALE_Y];
  }

  /**
   * get current scale y.
   *
   * @return scale y of the current matrix
   */
  protected float getScaleYFromMatrix() {
    float[] m = new float[9];
    currentMatrix.getValues(m);
    return m[Matrix.MSCALE_Y];
  }

  /**
   * Gets the view listener.
   *
   * @return the view listener
   */
  public ZoomListenerDispatcher getViewListener() {
    return viewListener;
  }

  // Height of the zoomable image.
  public int getZoomableImageHeight() {
    return zoomableImageHeight;
  }

  // Width of the zoomable image.
  public int getZoomableImageWidth() {
    return zoomableImageWidth;
  }


  @Override
  protected void onDraw(final Canvas canvas) {
    super.onDraw(canvas);
    if (viewListener != null) {
      viewListener.onDrawOverlay(this, canvas);
    }
  }

  @Override
  protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    // Uses the measure-spec sizes, not the final measured dimensions.
    final int width = MeasureSpec.getSize(widthMeasureSpec);
    final int height = MeasureSpec.getSize(heightMeasureSpec);
    zoomableImageWidth = width;
    zoomableImageHeight = height;

    // Use the drawable's intrinsic size when available
    if (getDrawable() != null && getDrawable().getIntrinsicWidth() != 0) {
      zoomableImageWidth = getDrawable().getIntrinsicWidth();
      zoomableImageHeight = getDrawable().getIntrinsicHeight();
    }

    // fit the image into the view, keeping x and y proportions
    initialMatrix = new Matrix();
    RectF src = new RectF(0, 0, zoomableImageWidth, zoomableImageHeight);
    RectF dest = new RectF(0, 0, width, height);

    initialMatrix.setRectToRect(src, dest, Matrix.ScaleToFit.CENTER);
    currentMatrix.set(initialMatrix);
    setImageMatrix(currentMatrix);
  }


  /**
   * Will handle zoom actions such as drag, double tap and pinch.
   */
  @Override
  public boolean onTouchEvent(final MotionEvent event) {

    // Runs before the switch, so any double-tap change to currentMatrix is already in place when
    // the switch saves or restores the matrix.
    gestureDetector.onTouchEvent(event);

    float newDist = 0f;

    // ACTION_MASK strips the pointer-index bits, so the multi-touch actions match their cases.
    switch (event.getAction() & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_DOWN: {
        savedMatrix.set(currentMatrix);
        lastTouchPoint.set(event.getX(), event.getY());
        touchMode = 1;
        pointerCoords = null;
        break;
      }
      case MotionEvent.ACTION_UP:
      // Lifting any pointer ends the gesture; further moves do nothing until the next ACTION_DOWN.
      case MotionEvent.ACTION_POINTER_UP: {
        touchMode = 0;
        pointerCoords = null;
        break;
      }
      case MotionEvent.ACTION_POINTER_DOWN: {
        pinchSpacing = MotionGeometry.getPointerDistance(event);
        // Pointers closer than 10 px do not start a pinch; touchMode stays 1 and further moves
        // keep dragging.
        if (pinchSpacing > 10f) {
          savedMatrix.set(currentMatrix);

          // pinch center is the midpoint between the first two pointers
          if (event.getPointerCount() > 1) {
            float x = event.getX(0) + event.getX(1);
            float y = event.getY(0) + event.getY(1);

            pinchCenter.set(x / 2, y / 2);
          } else {
            pinchCenter.set(event.getX(0), event.getY(0));
          }
          touchMode = 2;
        }

        // Reads pointer 1 without checking, since a pointer-down action comes with at least two
        // pointers.
        pointerCoords = new float[4];
        pointerCoords[0] = event.getX(0);
        pointerCoords[1] = event.getX(1);
        pointerCoords[2] = event.getY(0);
        pointerCoords[3] = event.getY(1);

        break;
      }
      case MotionEvent.ACTION_MOVE: {
        if (touchMode == 1) { // IMAGE DRAGGING
          // Restarts from the down-time matrix and the down point on every move, so dx and dy are
          // the total finger travel since ACTION_DOWN.
          currentMatrix.set(savedMatrix);
          float dx = event.getX() - lastTouchPoint.x;
          float dy = event.getY() - lastTouchPoint.y;

          float[] values = new float[9];
          currentMatrix.getValues(values);
          final float cSX = values[Matrix.MSCALE_X];
          final float cSY = values[Matrix.MSCALE_Y];
          final float translationLeft = values[Matrix.MTRANS_X];
          final float translationTop = values[Matrix.MTRANS_Y];
          initialMatrix.getValues(values);
          final float iSX = values[Matrix.MSCALE_X];
          final float iSY = values[Matrix.MSCALE_Y];
          final float iTX = values[Matrix.MTRANS_X];
          final float iTY = values[Matrix.MTRANS_Y];

          // keep the left and top edges from moving past their initial position
          final float deltaXtest = translationLeft - iTX;
          // A positive offset from the initial translation would open a gap at the left edge. With
          // initial tx 0, current tx -100 and dx +150, dx is cut to 100, stopping exactly at 0.
          if (deltaXtest + dx > 0) {
            dx = iTX - translationLeft;
          }
          final float deltaYtest = translationTop - iTY;
          if (deltaYtest + dy > 0) {
            dy = iTY - translationTop;
          }

          // keep the right and bottom edges from moving past their initial position
          final float deltaCX = zoomableImageWidth * (cSX - iSX) + deltaXtest;
          final float allowedDx = deltaCX + dx < 0 ? -deltaCX : dx;
          final float deltaCY = zoomableImageHeight * (cSY - iSY) + deltaYtest;
          final float allowedDy = deltaCY + dy < 0 ? -deltaCY : dy;

          currentMatrix.postTranslate(allowedDx,allowedDy);
        } else { //MODE ZOOM AND PINCH
          // With pinchZoomLocked set, moves in pinch mode change nothing.
          if (touchMode == 2 && !pinchZoomLocked) {


            newDist = MotionGeometry.getPointerDistance(event);
            if (newDist > 10f) {
              currentMatrix.set(savedMatrix);

              //spacing for scale factor
              float dist = newDist / pinchSpacing;

              float[] values = new float[9];
              currentMatrix.getValues(values);

              // clamp the scale between the initial scale times minZoom and maxZoom
              final float minCurrentScaleX = values[Matrix.MSCALE_X];
              final float minCurrentScaleY = values[Matrix.MSCALE_Y];
              initialMatrix.getValues(values);
              final float minInitScaleX = values[Matrix.MSCALE_X];
              final float minInitScaleY = values[Matrix.MSCALE_Y];


              if (minCurrentScaleX * dist < minInitScaleX * ZoomableImageView.minZoom) {
                dist = minInitScaleX * ZoomableImageView.minZoom / minCurrentScaleX;
              }

              if (minCurrentScaleY * dist < minInitScaleY * ZoomableImageView.minZoom) {
                dist = minInitScaleY * ZoomableImageView.minZoom / minCurrentScaleY;
              }


              // With initial scale 0.5, saved scale 2.0 and maxZoom 5, the cap is 2.5, so dist is
              // cut to 1.25.
              if (minCurrentScaleX * dist > minInitScaleX * maxZoom) {
                dist = minInitScaleX * maxZoom / minCurrentScaleX;
              }

              if (minCurrentScaleY * dist > minInitScaleY * maxZoom) {
                dist = minInitScaleY * maxZoom / minCurrentScaleY;
              }


              //pinch zoom around the pinch center
              currentMatrix.postScale(dist, dist, pinchCenter.x, pinchCenter.y);

              // After scaling around the pinch center, the same edge limits as dragging are
              // reapplied, with the finger delta taken as zero.
              float deltaXtest = 0f;
              float deltaYtest = 0f;

              float[] scaledValues = new float[9];
              currentMatrix.getValues(scaledValues);

              initialMatrix.getValues(values);



              //get new scale factors to apply only once if out of limit
              final float cSX = scaledValues[Matrix.MSCALE_X];
              final float cSY = scaledValues[Matrix.MSCALE_Y];
              float translationLeft = scaledValues[Matrix.MTRANS_X];
              float translationTop = scaledValues[Matrix.MTRANS_Y];
              final float iTX = values[Matrix.MTRANS_X];
              final float iTY = values[Matrix.MTRANS_Y];

              float dx = 0f;
              float dy = 0f;
              //base delta x
              deltaXtest = translationLeft - iTX;
              deltaYtest = translationTop - iTY;

              // keep the left and top edges from moving past their initial position
              if (deltaXtest + dx > 0) {
                dx = iTX - translationLeft;
              }

              if (deltaYtest + dy > 0) {
                dy = iTY - translationTop;
              }

              float allowedDx;
              float allowedDy;


              // keep the right and bottom edges from moving past their initial position
              final float deltaCX = deltaXtest + (zoomableImageWidth * (cSX - minInitScaleX)) ;

              allowedDx = deltaCX + dx < 0 ? -deltaCX : dx;
              final float deltaCY =  deltaYtest + (zoomableImageHeight * (cSY - minInitScaleY));
              allowedDy  = deltaCY + dy < 0 ? -deltaCY : dy;

              currentMatrix.postTranslate(allowedDx,allowedDy);

            }
          }
        }
        break;
      }
      default:
        break;
    }

    // Applied after every event; down and up leave currentMatrix as it was.
    setImageMatrix(currentMatrix);

    // Listeners hear of size changes here only in pinch mode; drags do not notify them.
    if (touchMode == 2 && !pinchZoomLocked &&
        viewListener != null) {
      viewListener.onSizeChanged(this, getZoomableImageWidth(), getZoomableImageHeight());
    }

    // Always consumes the event, so this view keeps receiving the rest of the gesture.
    return true;
  }


  /**
   * Sets the double zoom, limited to maxZoomLimit.
   *
   * @param doubleZoom
   * the new double zoom
   */
  public void setDoubleZoom(final float doubleZoom) {
    // Values above maxZoomLimit are capped at it; smaller values, including negative ones, are
    // kept unchanged.
    this.doubleZoom = doubleZoom <= maxZoomLimit ? doubleZoom : maxZoomLimit;
  }

  /**
   * Sets the double zoom locked.
   *
   * @param locked
   * the new double zoom locked
   */
  public void setDoubleZoomLocked(final boolean locked) {
    doubleZoomLocked = locked;
  }

  /**
   * Sets the max zoom, limited to maxZoomLimit.
   *
   * @param maxZoom
   * the new max zoom
   */
  public void setMaxZoom(final float maxZoom) {
    // Values above maxZoomLimit are capped; lower values are kept and bound the pinch zoom.
    this.maxZoom = maxZoom <= maxZoomLimit ? maxZoom : maxZoomLimit;
  }

  /**
   * Sets the pinch zoom locked.
   *
   * @param locked
   * the new pinch zoom locked
   */
  public void setPinchZoomLocked(final boolean locked) {
    pinchZoomLocked = locked;
  }

  /**
   * Sets the zoom locked (both pinch and double zoom).
   *
   * @param locked
   * the new zoom locked
   */
  public void setZoomLocked(final boolean locked) {
    setPinchZoomLocked(locked);
    setDoubleZoomLocked(locked);
  }

  /**
   * Double tap toggles between the fit matrix and doubleZoom around the tap point.
   */
  final class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {

    @Override
    public final boolean onDoubleTap(MotionEvent e) {
      if(doubleZoomLocked) {
        return false;
      }
      // zoom in on the tap point, or reset if already transformed
      if( !isTransformed()) {
        // Scales the fit matrix, so 2.5 means 2.5 times the fit scale. maxZoom does not limit
        // this; only the setter's cap at maxZoomLimit does.
        currentMatrix.postScale(doubleZoom, doubleZoom, e.getX(), e.getY());
      } else {
        currentMatrix.set(initialMatrix);
      }
      setImageMatrix(currentMatrix);

      if(viewListener != null ){
        viewListener.onSizeChanged(ZoomableImageView.this, getZoomableImageWidth(), getZoomableImageHeight());
      }

      invalidate();

      return true;
    }

    @Override
    public final boolean onDown(MotionEvent e) {
      // Returning true keeps the detector tracking the gesture, so double taps get reported.
      return true;
    }
  }


}
