/*
 * Draws six translucent white circles that fall at different speeds. Nothing is drawn until
 * start() records the start time; after that each onDraw requests the next frame.
 */
package com.garrebex.photo3deffecteditor.FirstPackage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A few circles that fall endlessly, each coming back at the top, once start() is called.
 */
public class FallenView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 means not started, and onDraw returns at once.
     */
    private long startTime = -1;

    public FallenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0x99FFFFFF);
    }

    public void start() {
        startTime = SystemClock.uptimeMillis();
        postInvalidateOnAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (startTime < 0) {
            return;
        }
        float seconds = (SystemClock.uptimeMillis() - startTime) / 1000f;
        // Radius grows with the width: 500 px wide gives 14 px circles.
        float radius = getWidth() / 50f + 4;
        // Each circle travels from one radius above the top to one radius below the bottom, so it
        // enters and leaves out of sight.
        float fall = getHeight() + 2 * radius;
        for (int i = 0; i < 6; i++) {
            // Circle i falls in a column centred at (2i+1)/12 of the width: 1/12, 3/12 … 11/12.
            float x = getWidth() * (2 * i + 1) / 12f;
            // Circle i covers (0.2 + 0.07i) of the drop each second, so circle 0 needs 5 s per
            // fall. The 0.37i phase keeps the circles from starting level, and % 1 wraps each
            // circle back to the top.
            float y = (seconds * (0.2f + 0.07f * i) + 0.37f * i) % 1f * fall - radius;
            canvas.drawCircle(x, y, radius, paint);
        }
        // Asking for the next frame from inside onDraw keeps the animation running as long as the
        // view is drawn.
        postInvalidateOnAnimation();
    }
}
