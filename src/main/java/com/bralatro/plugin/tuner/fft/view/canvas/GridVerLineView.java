/*
 * Draws 21 vertical grid lines spaced at a twentieth of the view width. onMeasure builds the line
 * path for the measured size and creates an offscreen bitmap with its canvas. onDraw strokes the
 * path into that bitmap and copies the bitmap onto the view. The bitmap and canvas exist only
 * after onMeasure, so a draw before the first measure would find them null.
 */
package com.bralatro.plugin.tuner.fft.view.canvas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class GridVerLineView extends View {

    //绘制所有滑线
    public Path gridPath;
    //绘制所有线的画笔
    public Paint gridPaint;

    public Bitmap gridBitmap;

    public Canvas gridCanvas;

    public GridVerLineView(Context context) {
        super(context);
        init();
    }

    public GridVerLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GridVerLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public GridVerLineView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public final void init() {
        Log.i("FAFAFA", "++++1");
        gridPath = new Path();
        gridPaint = new Paint();
        gridPaint.setColor(Color.parseColor("#1B1B1B"));
        gridPaint.setAntiAlias(true);
        gridPaint.setDither(true);
        gridPaint.setStyle(Paint.Style.STROKE);
        // This is a one-pixel stroke with no cap or join set, so the default square ends apply.
        gridPaint.setStrokeWidth(1);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The path is stroked into the retained bitmap on each draw, and the whole bitmap is then
        // copied at the origin.
        gridCanvas.drawPath(gridPath, gridPaint);
        canvas.drawBitmap(gridBitmap, 0, 0, null);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int viewWidth = getMeasuredWidth();
        int viewHeight = getMeasuredHeight();

        // The spacing depends only on the width, which is split into 20 columns, and each line
        // runs the full measured height.
        float cellSize = (float) (viewWidth / 20.00);

        // A width of 400 gives lines at x = 0, 20, ..., 400. The first and last lines sit on the
        // view's edges, so only part of each stroke falls inside the bitmap. Lines of an earlier
        // measure are cleared first.
        gridPath.reset();
        for (int xLine = 0; xLine <= 20; xLine++) {
            gridPath.moveTo(cellSize * xLine, 0);
            gridPath.lineTo(cellSize * xLine, viewHeight);
        }

        Log.i("FAFAFA", "++++3");

        // Each measure replaces the bitmap with one of the new measured size, which drops anything
        // drawn before. createBitmap throws if either size is zero.
        gridBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        gridCanvas = new Canvas(gridBitmap);
    }
}
