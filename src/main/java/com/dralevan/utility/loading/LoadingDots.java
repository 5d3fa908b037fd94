/*
 * Draws three equal dots side by side across the view, centred vertically, in a colour that
 * setDotsColor can change at any time, redrawing the view at once.
 */
package com.dralevan.utility.loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of three dots in one colour, the mark of a loading dialog.
 */
public class LoadingDots extends View {
    private static final int DOTS = 3;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LoadingDots(Context context) {
        this(context, null);
    }

    public LoadingDots(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF9E9E9E);
    }

    public void setDotsColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each dot gets a third of the width, and the radius is a quarter of the smaller of that
        // slot and the height, so the dots never touch. For 300 by 40 px the step is 100, the
        // radius is 10 and the centres fall at 50, 150 and 250.
        float step = getWidth() / (float) DOTS;
        float radius = Math.min(step, getHeight()) / 4f;
        for (int i = 0; i < DOTS; i++) {
            canvas.drawCircle(step * i + step / 2f, getHeight() / 2f, radius, paint);
        }
    }
}
