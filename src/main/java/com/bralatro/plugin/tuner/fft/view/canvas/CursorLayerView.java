/*
 * Draws a fixed cursor marker: a stroked ring with a small filled triangle below its bottom edge.
 * initShapes builds both paths once, from sizes passed through ViewUtils.dp2px, and they do not
 * depend on the view's measured size. onDraw strokes the ring and then fills the triangle on each
 * draw.
 */
package com.bralatro.plugin.tuner.fft.view.canvas;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.bralatro.plugin.tuner.fft.confusion.ViewUtils;

public class CursorLayerView extends View {

    public Paint ringPaint;

    public Paint arrowPaint;

    public Path ringPath;

    public Path arrowPath;

    public CursorLayerView(Context context) {
        super(context);
        initShapes(context);
    }

    public CursorLayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initShapes(context);
    }

    public CursorLayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initShapes(context);
    }

    public CursorLayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initShapes(context);
    }

    public final void initShapes(Context context) {
        ringPaint = new Paint();
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.WHITE);
        ringPaint.setAntiAlias(true);
        ringPaint.setStrokeWidth(ViewUtils.dp2px(context, 3));
        ringPath = new Path();

        // The ring sits in a 46-unit square. Its radius is half of 46 minus half the 3-unit
        // stroke, 23 - 1.5 = 21.5, so the centred stroke's outer edge meets the sides of the
        // square.
        float radius = (float) ((ViewUtils.dp2px(context, 46) / 2.0) - (ViewUtils.dp2px(context, 3) / 2.0));
        ringPath.addCircle((float) (ViewUtils.dp2px(context, 46) / 2.0), (float) (ViewUtils.dp2px(context, 46) / 2.0), radius, Path.Direction.CW);

        arrowPaint = new Paint();
        arrowPaint.setStyle(Paint.Style.FILL);
        arrowPaint.setColor(Color.WHITE);
        arrowPaint.setAntiAlias(true);

        arrowPath = new Path();
        // The base runs from x 18 to 26 at y 44 and overlaps the ring's lower stroke, which covers
        // y 43 to 46. The tip at (22, 57) reaches below the square.
        arrowPath.moveTo(ViewUtils.dp2px(context, 18), ViewUtils.dp2px(context, 44));
        arrowPath.lineTo(ViewUtils.dp2px(context, 26), ViewUtils.dp2px(context, 44));
        arrowPath.lineTo(ViewUtils.dp2px(context, 22), ViewUtils.dp2px(context, 57));
        arrowPath.close();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring is drawn first, so the filled triangle paints over the part of the stroke it
        // overlaps.
        canvas.drawPath(ringPath, ringPaint);
        canvas.drawPath(arrowPath, arrowPaint);
    }
}
