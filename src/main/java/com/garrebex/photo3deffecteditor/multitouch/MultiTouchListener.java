/*
 * Changes a view's translation, scale and rotation from the motion of the fingers. Each event
 * compares the current finger positions with those saved from the previous event. A change is
 * applied only on ACTION_MOVE with the same finger count as before, so a finger landing or lifting
 * never makes the view jump.
 */
package com.garrebex.photo3deffecteditor.multitouch;

import android.view.MotionEvent;
import android.view.View;

/** One finger moves the view; two fingers zoom and turn it. */
public class MultiTouchListener implements View.OnTouchListener {

    private float[] last;
    /**
     * Set to 0 after any finger lifts, so the next move only records positions before later moves
     * act.
     */
    private int lastCount;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Only the first two pointers are used; a third finger is ignored.
        int count = Math.min(event.getPointerCount(), 2);
        // finger positions in the parent's coordinates
        float[] points = new float[count * 2];
        for (int i = 0; i < count; i++) {
            points[i * 2] = event.getX(i);
            points[i * 2 + 1] = event.getY(i);
        }
        // Mapping through the view's own matrix puts the points in parent coordinates, so the
        // deltas stay correct while the view itself moves, scales and turns.
        view.getMatrix().mapPoints(points);

        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE && count == lastCount) {
            if (count == 1) {
                view.setTranslationX(view.getTranslationX() + points[0] - last[0]);
                view.setTranslationY(view.getTranslationY() + points[1] - last[1]);
            } else {
                // Zoom follows the ratio of the finger spans: spreading from 100 to 150 px
                // multiplies the scale by 1.5.
                float lastSpan = span(last);
                // A zero earlier span would divide by zero, so in that case the scale is left as
                // it is.
                if (lastSpan > 0) {
                    float scale = view.getScaleX() * span(points) / lastSpan;
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                }
                // The rotation changes by how far the line between the two fingers turned since
                // the last event.
                view.setRotation(view.getRotation() + angle(points) - angle(last));
            }
        }
        last = points;
        lastCount = action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP ? 0 : count;
        return true;
    }

    private static float span(float[] p) {
        return (float) Math.hypot(p[2] - p[0], p[3] - p[1]);
    }

    private static float angle(float[] p) {
        return (float) Math.toDegrees(Math.atan2(p[3] - p[1], p[2] - p[0]));
    }
}
