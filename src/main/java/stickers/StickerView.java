/*
 * Draws one bitmap on an overlay the size of its parent and changes how it is placed from touches.
 * The fields offsetX, offsetY, scale and angle are turned into the drawing matrix by corners.
 * onDraw and onTouchEvent both call corners before they use matrix, so the matrix always matches
 * those fields. ACTION_DOWN decides whether a touch deletes, turns, drags or passes through, and
 * the later events of that gesture follow that choice. bitmap must be set before the view is drawn
 * or touched.
 */
package stickers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A sticker on the photo: fills its parent and draws its bitmap through a matrix, first centred.
 * A drag moves it, the bottom-right handle sizes and turns it, the top-left handle deletes it.
 * Touches outside the bitmap and handles fall through to the views below.
 */
public class StickerView extends View {

    /**
     * Receives this sticker's child index in its parent when a touch lands on the bitmap or the
     * turn handle.
     */
    public interface OnStickerTouchListener {
        void onStickerTouch(int index);
    }

    protected Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Radius of the handle circles, 12 dp; a touch counts as hitting a handle within twice this
     * distance.
     */
    private final float radius;
    private final int touchSlop;
    private OnStickerTouchListener listener;
    private boolean hidden;
    /**
     * offsetX and offsetY move the bitmap's centre away from the view's centre in pixels; scale
     * and angle (degrees) act around that centre.
     */
    private float offsetX, offsetY, scale = 1, angle;
    private float lastX, lastY;
    /**
     * Set on ACTION_DOWN when the touch starts on the bottom-right handle; it then decides every
     * move of the gesture.
     */
    private boolean turning;
    /**
     * Becomes true once the finger has moved more than the touch slop, and stays true for the rest
     * of that gesture.
     */
    private boolean dragged;

    public StickerView(Context context) {
        super(context);
        radius = 12 * getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        paint.setStrokeWidth(radius / 6);
    }

    public void setOnStickerTouchListener(OnStickerTouchListener listener) {
        this.listener = listener;
    }

    public void setControlItemsHidden(boolean hidden) {
        this.hidden = hidden;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes whatever size the parent offers and ignores the bitmap's size, so the sticker can
        // place its bitmap anywhere over the parent.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    /** The bitmap's corners (top-left, top-right, bottom-right, bottom-left) on the view. */
    private float[] corners() {
        // The order matters: the bitmap's centre goes to the origin first so scaling and rotation
        // happen around it, and only then is it placed at the view's centre plus the offset.
        // Example: a 100x50 bitmap at scale 2 and angle 0 in a 400x400 view with no offset has its
        // top-left corner at (100, 150).
        matrix.setTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        matrix.postScale(scale, scale);
        matrix.postRotate(angle);
        matrix.postTranslate(getWidth() / 2f + offsetX, getHeight() / 2f + offsetY);
        float[] pts = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(pts);
        return pts;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float[] c = corners();
        // matrix was just rebuilt by corners() above.
        canvas.drawBitmap(bitmap, matrix, paint);
        if (hidden)
            return;
        paint.setColor(Color.WHITE);
        // Four segments joining each corner to the next, outlining the bitmap even when it is
        // turned.
        canvas.drawLines(new float[]{c[0], c[1], c[2], c[3], c[2], c[3], c[4], c[5],
                c[4], c[5], c[6], c[7], c[6], c[7], c[0], c[1]}, paint);
        paint.setColor(Color.RED);
        // Red marks the delete handle on the top-left corner; blue marks the size-and-turn handle
        // on the bottom-right.
        canvas.drawCircle(c[0], c[1], radius, paint);
        paint.setColor(Color.BLUE);
        canvas.drawCircle(c[4], c[5], radius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] c = corners();
                // The delete check comes first and works only while the handles show, so a touch
                // on a hidden handle goes on to the other checks.
                if (!hidden && Math.hypot(x - c[0], y - c[1]) <= 2 * radius) {
                    ((ViewGroup) getParent()).removeView(this);
                    return true;
                }
                turning = !hidden && Math.hypot(x - c[4], y - c[5]) <= 2 * radius;
                float[] p = {x, y};
                Matrix inverse = new Matrix();
                // Mapping the touch back into bitmap coordinates makes the hit test follow the
                // bitmap's current rotation and scale.
                matrix.invert(inverse);
                inverse.mapPoints(p);
                // The turn handle can lie outside the bitmap, so it skips this test. Returning
                // false on ACTION_DOWN hides the handles and gives up the whole gesture, so views
                // below receive it.
                if (!turning && (p[0] < 0 || p[1] < 0 || p[0] > bitmap.getWidth() || p[1] > bitmap.getHeight())) {
                    setControlItemsHidden(true);
                    return false;
                }
                if (listener != null)
                    listener.onStickerTouch(((ViewGroup) getParent()).indexOfChild(this));
                if (turning)
                    setControlItemsHidden(false);
                lastX = x;
                lastY = y;
                dragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (turning) {
                    // The handle follows the finger: the centre-to-finger line gives size and angle.
                    float dx = x - getWidth() / 2f - offsetX, dy = y - getHeight() / 2f - offsetY;
                    // The handle sits at the bitmap corner, half a diagonal from the centre, so
                    // scale is the finger distance over half the diagonal. For a 100x50 bitmap
                    // (diagonal about 111.8), a finger 111.8 px from the centre gives scale 2.
                    scale = (float) (2 * Math.hypot(dx, dy) / Math.hypot(bitmap.getWidth(), bitmap.getHeight()));
                    // The corner's own angle, atan2(h, w), about 26.6° for 100x50, is subtracted
                    // so that a finger along the unturned corner's direction gives angle 0.
                    angle = (float) Math.toDegrees(Math.atan2(dy, dx) - Math.atan2(bitmap.getHeight(), bitmap.getWidth()));
                } else {
                    // lastX and lastY stay at the touch-down point until the slop is passed, so
                    // the first move that counts covers the whole distance since the finger went
                    // down.
                    dragged |= Math.hypot(x - lastX, y - lastY) > touchSlop;
                    if (dragged) {
                        offsetX += x - lastX;
                        offsetY += y - lastY;
                        lastX = x;
                        lastY = y;
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // A gesture that neither turned nor passed the slop counts as a click.
                if (!turning && !dragged)
                    performClick();
        }
        return true;
    }
}
