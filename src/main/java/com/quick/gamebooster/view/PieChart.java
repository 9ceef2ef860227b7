/*
 * Draws one filled wedge per share, each sized by its part of the sum of all shares, in a centred
 * square as large as the view's shorter side, starting at the top and going clockwise. Labels go
 * in black on each wedge's middle angle, a third of the square's size from the centre. initSrc
 * swaps the data and redraws.
 */
package com.quick.gamebooster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A pie of the given shares, one slice each, clockwise from the top in the given colours.
 */
public class PieChart extends View {

    /**
     * Empty at first, so nothing is drawn until initSrc gives shares.
     */
    private float[] shares = new float[0];
    private String[] colors;
    private String[] labels;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * colors holds "#AARRGGBB" strings index-aligned with shares. labels, when not null, are
     * written on their slices.
     */
    public void initSrc(float[] shares, String[] colors, String[] labels) {
        this.shares = shares;
        this.colors = colors;
        this.labels = labels;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float total = 0f;
        for (float share : shares) {
            total += share;
        }
        // No shares or a total of zero or less draws nothing, and the division below never meets a
        // zero total.
        if (total <= 0f) {
            return;
        }
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        oval.set(left, top, left + size, top + size);
        float angle = -90f;
        for (int i = 0; i < shares.length; i++) {
            // Shares 1, 1 and 2 total 4 and sweep 90, 90 and 180 degrees.
            float sweep = 360f * shares[i] / total;
            // colors, and labels when set, need an entry at every index of shares.
            paint.setColor(Color.parseColor(colors[i]));
            canvas.drawArc(oval, angle, sweep, true, paint);
            if (labels != null && labels[i] != null) {
                double middle = Math.toRadians(angle + sweep / 2);
                paint.setColor(Color.BLACK);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTextSize(size / 16);
                canvas.drawText(labels[i], (float) (oval.centerX() + Math.cos(middle) * size / 3),
                        (float) (oval.centerY() + Math.sin(middle) * size / 3), paint);
            }
            angle += sweep;
        }
    }
}
