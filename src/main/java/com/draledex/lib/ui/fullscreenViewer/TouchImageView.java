/*
 * Draws the picture through two matrices. A base matrix fits the picture centred in the view, and
 * a zoom matrix holds the user's scale and pan in view pixels; applyMatrix combines them into the
 * draw matrix. Pinch and drag gestures edit the zoom matrix, and applyMatrix then shifts it so no
 * gap opens at an edge of a picture larger than the view. A new picture or a new size rebuilds the
 * base and clears the zoom.
 */
package com.draledex.lib.ui.fullscreenViewer;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView that fits its picture in the view, zooms with a pinch (up to 4x), pans while zoomed
 * and goes back to the fitted picture on a double tap. While zoomed it claims horizontal drags, so
 * a surrounding ViewPager only turns the page once the picture's edge is reached.
 */
public class TouchImageView extends AppCompatImageView {

    /**
     * Upper bound of the zoom over the fitted picture; the lower bound is 1, the fitted size
     * itself.
     */
    private static final float MAX_ZOOM = 4f;

    private final Matrix mBaseMatrix = new Matrix();
    /**
     * Scale and pan applied after the base fit, in view pixels; identity means no zoom.
     */
    private final Matrix mZoomMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    /**
     * Bounds of the drawn picture in view pixels, as last computed by getDisplayRect.
     */
    private final RectF mRect = new RectF();

    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;
    /**
     * X of the previous touch event, updated only while zoomed, used to tell the drag direction.
     */
    private float mLastX;

    public TouchImageView(final Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(final Context context) {
        // The matrix scale type is needed for setImageMatrix to take effect.
        super.setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(final ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                final float scale = getZoom();
                // Clamps the step so the result stays between 1 and MAX_ZOOM. At zoom 3, a factor
                // of 1.5 becomes 4/3 and lands on 4; at 1.2, a factor of 0.5 becomes 1/1.2 and
                // lands on 1.
                if (scale * factor > MAX_ZOOM) {
                    factor = MAX_ZOOM / scale;
                } else if (scale * factor < 1f) {
                    factor = 1f / scale;
                }
                // Pivoting on the focus keeps the point between the fingers in place; applyMatrix
                // then corrects the edges.
                mZoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
                // The distances are the previous position minus the current one, so negating them
                // moves the picture with the finger; at fitted size drags do nothing.
                if (getZoom() > 1f) {
                    mZoomMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(final MotionEvent e) {
                mZoomMatrix.reset();
                applyMatrix();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(final Drawable drawable) {
        super.setImageDrawable(drawable);
        // The super constructor may set a picture before the fields exist.
        if (mZoomMatrix != null) {
            fitImage();
        }
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        if (getZoom() > 1f && getParent() != null) {
            final float x = event.getX();
            final float dx = mLastX - x;
            // dx is positive when the finger moves left. On a press, with several fingers, or with
            // no horizontal motion, the parent is kept out of the gesture.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getPointerCount() > 1 || dx == 0) {
                getParent().requestDisallowInterceptTouchEvent(true);
            } else {
                // Otherwise the parent may intercept only once the picture can move no further
                // that way; a leftward drag (dx > 0) checks the right edge.
                getParent().requestDisallowInterceptTouchEvent(canScrollHorizontally(dx > 0 ? 1 : -1));
            }
            mLastX = x;
        }
        // Returning true for every event, ACTION_DOWN included, keeps the rest of the gesture
        // coming to this view and its detectors.
        return true;
    }

    @Override
    public boolean canScrollHorizontally(final int direction) {
        if (getZoom() <= 1f || !getDisplayRect()) {
            return false;
        }
        // The 1px margin absorbs float error left by the edge correction. In a 1080-wide view, a
        // picture spanning -1080 to 1080 has right 1080, which is not above 1081, so it reports no
        // room to the right but room to the left.
        return direction < 0 ? mRect.left < -1f : mRect.right > getWidth() + 1f;
    }

    private float getZoom() {
        final float[] values = new float[9];
        mZoomMatrix.getValues(values);
        // Only uniform scales and translations reach the zoom matrix, so its X scale is the zoom
        // factor.
        return values[Matrix.MSCALE_X];
    }

    /**
     * The picture centred and scaled to fit inside the view, zoom cleared.
     */
    private void fitImage() {
        final Drawable drawable = getDrawable();
        final int width = getWidth();
        final int height = getHeight();
        mZoomMatrix.reset();
        mBaseMatrix.reset();
        // Without a laid-out size or a positive intrinsic size, the base stays identity.
        if (drawable != null && width > 0 && height > 0 && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            // CENTER scales by the smaller ratio and centres: a 2000x1000 picture in a 1000x1000
            // view becomes 1000x500 with its top at 250.
            mBaseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    /**
     * Keeps the zoomed picture over the view (centred on an axis where it is smaller) and draws it.
     */
    private void applyMatrix() {
        if (getDisplayRect()) {
            float dx = 0;
            float dy = 0;
            // A picture narrower than the view is centred: 800 wide at left 100 in a 1080 view
            // gets dx = 140 - 100 = 40. A wider picture is moved only to close a gap at its left
            // or right edge; the vertical axis follows the same rule.
            if (mRect.width() <= getWidth()) {
                dx = (getWidth() - mRect.width()) / 2 - mRect.left;
            } else if (mRect.left > 0) {
                dx = -mRect.left;
            } else if (mRect.right < getWidth()) {
                dx = getWidth() - mRect.right;
            }
            if (mRect.height() <= getHeight()) {
                dy = (getHeight() - mRect.height()) / 2 - mRect.top;
            } else if (mRect.top > 0) {
                dy = -mRect.top;
            } else if (mRect.bottom < getHeight()) {
                dy = getHeight() - mRect.bottom;
            }
            // The correction goes into the zoom matrix, so the next gesture starts from the
            // corrected position.
            mZoomMatrix.postTranslate(dx, dy);
        }
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mZoomMatrix);
        setImageMatrix(mDrawMatrix);
    }

    /**
     * Fills mRect with where the picture is drawn; false when there is no picture.
     */
    private boolean getDisplayRect() {
        final Drawable drawable = getDrawable();
        if (drawable == null) {
            return false;
        }
        // Base first and zoom second, so the zoom acts in view pixels on the fitted picture.
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mZoomMatrix);
        mRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mDrawMatrix.mapRect(mRect);
        return true;
    }
}
