/*
 * Draws evenly spaced horizontal grid lines as a background layer. onMeasure sizes the cells from
 * the view width, builds the line path and creates an offscreen bitmap with its canvas. onDraw
 * strokes the path into that bitmap and copies it onto the view's canvas. onMeasure must run
 * before the first onDraw, because the bitmap and canvas are only created there.
 */
package com.bralatro.plugin.tuner.fft.view.canvas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class BGGridView extends View {

    //绘制所有滑线
    public Path gridPath;
    //绘制所有线的画笔
    public Paint gridPaint;

    /**
     * This is a starting value only; each onMeasure replaces it with a twentieth of the measured
     * width.
     */
    public float cellSize = 40;

    public Bitmap gridBitmap;

    public Canvas gridCanvas;

    public BGGridView(Context context) {
        super(context);
        init();
    }

    public BGGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BGGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public BGGridView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public final void init() {
        setClickable(false);

        gridPath = new Path();
        gridPaint = new Paint();
        gridPaint.setColor(Color.parseColor("#1B1B1B"));
        gridPaint.setAntiAlias(true);
        gridPaint.setDither(true);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeJoin(Paint.Join.ROUND);
        gridPaint.setStrokeCap(Paint.Cap.ROUND);
        gridPaint.setStrokeWidth(1);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The same path is stroked into the same retained bitmap on each draw, so the bitmap's
        // pixels are filled here rather than in onMeasure.
        gridCanvas.drawPath(gridPath, gridPaint);
        canvas.drawBitmap(gridBitmap, 0, 0, null);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int viewWidth = getMeasuredWidth();
        int viewHeight = getMeasuredHeight();

        // The width is split into 20 square cells, so a width of 400 gives 20-pixel rows; the
        // height only decides how many rows are needed.
        cellSize = (float) (viewWidth / 20.00);

        float maxH = (float) Math.ceil(viewHeight / cellSize);

        // The loop starts one row above the top edge and ends at maxH inclusive. Width 400 and
        // height 90 give maxH = ceil(4.5) = 5, so lines fall at y = -20, 0, 20, ..., 100. Lines of
        // an earlier measure are cleared first.
        gridPath.reset();
        for (float i = -1; i <= maxH; i++) {
            gridPath.moveTo(0, i * cellSize);
            gridPath.lineTo(viewWidth, i * cellSize);
        }

        // Each measure replaces the bitmap with one of the new measured size, which drops anything
        // drawn before. Bitmap.createBitmap throws if either size is zero.
        gridBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        gridCanvas = new Canvas(gridBitmap);
    }
}
