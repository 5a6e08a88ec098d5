/*
 * Draws a points gauge: a grey 240 degree track, then a red arc over the share of the track that
 * the points fill, then the raw number with a label under it. setSesameValues stores the value and
 * invalidates, so each onDraw pass recomputes all of the geometry from the view's current size.
 */
package com.gardatra.egou.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the user's points as a gauge: a 240 degree arc that fills in proportion to the points, up
 * to MAX_VALUE, with the number in its middle.
 */
public class NewCreditSesameView extends View {

    private static final int MAX_VALUE = 1000;
    private static final float START_ANGLE = 150f;
    private static final float SWEEP_ANGLE = 240f;

    private int sesameValues = 0;
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * These objects are reused on every draw, so onDraw allocates no paint or rectangle of its
     * own.
     */
    private final RectF arcRect = new RectF();

    public NewCreditSesameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setColor(Color.parseColor("#333333"));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setSesameValues(int values) {
        this.sesameValues = values;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 15;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // A stroke is centred on its path, so pulling the radius in by a full stroke keeps the arc
        // inside the view. For size 300 the stroke is 20 and the radius 130, so the outer edge
        // sits at 140.
        float radius = size / 2 - stroke;
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        arcPaint.setStrokeWidth(stroke);

        arcPaint.setColor(Color.parseColor("#dddddd"));
        canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE, false, arcPaint);
        // Only the arc is clamped. A value of 600 sweeps 240 * 600 / 1000 = 144 degrees, 1500
        // sweeps the full 240, and -5 sweeps nothing, while the text below still shows the raw
        // value.
        int value = Math.max(0, Math.min(sesameValues, MAX_VALUE));
        arcPaint.setColor(Color.parseColor("#ff2222"));
        canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE * value / MAX_VALUE, false, arcPaint);

        textPaint.setTextSize(size / 5);
        canvas.drawText(String.valueOf(sesameValues), cx, cy + size / 15, textPaint);
        textPaint.setTextSize(size / 12);
        canvas.drawText("积分", cx, cy + size / 4, textPaint);
    }
}
