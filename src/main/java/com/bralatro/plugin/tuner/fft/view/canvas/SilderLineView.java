/*
 * Paints short vertical marks into a retained bitmap, one drawLevel call at a time, placing each
 * mark across the width by a level value. onMeasure creates the bitmap and its canvas. drawLevel
 * draws onto that canvas and invalidates, and onDraw copies the bitmap to the screen. Marks from
 * earlier calls therefore stay until the next measure replaces the bitmap, and drawLevel needs
 * onMeasure to have run first.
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

import com.bralatro.plugin.tuner.fft.confusion.ViewUtils;

public class SilderLineView extends View {

    //绘制所有滑线
    public Path linePath;
    //绘制所有线的画笔
    public Paint linePaint;

    public Bitmap lineBitmap;

    public Canvas lineCanvas;

    public SilderLineView(Context context) {
        super(context);
        init();
    }

    public SilderLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SilderLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public SilderLineView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public final void init() {
        linePath = new Path();
        linePaint = new Paint();
        linePaint.setColor(Color.GREEN);
        linePaint.setAntiAlias(true);
        linePaint.setDither(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        // The stroke width is 2 passed through dp2px. The round caps stretch each short mark past
        // its end points by half that width.
        linePaint.setStrokeWidth(ViewUtils.dp2px(getContext(), 2));
    }

    @Override
    public void onDraw(Canvas canvas) {
        lineCanvas.drawPath(linePath, linePaint);
        canvas.drawBitmap(lineBitmap, 0, 0, null);
    }

    /**
     * startValue picks the colour and the first mark's x, and endValue picks the second mark's x.
     * Both values are mapped from -200..200 onto 0..width, and targetY is the lower end of the
     * marks.
     */
    public void drawLevel(float startValue,float targetY,float endValue) {
        //画线条
        //颜色
        if (startValue < -10) {
            linePaint.setColor(Color.parseColor("#FFE900"));
            if (startValue < -200) {//不画出柱形的范围
                startValue = -200;
            }
        } else if (startValue > 10) {
            linePaint.setColor(Color.parseColor("#F49019"));
            if (startValue > 200) {//不画出柱形的范围
                startValue = 200;
            }
        } else {
            linePaint.setColor(Color.parseColor("#7DFFDE"));
        }
        //位置
        if(endValue < -200){
            endValue = -200;
        }else if(endValue > 200){
            endValue = 200;
        }
        // This is half the width, so x = half * (value / 200 + 1). With a width of 400, -200 maps
        // to 0, 0 maps to 200 and 100 maps to 300.
        float cellSize = (float) (getWidth() / 2.00);
        float currentLevelX = (float) ((float) (cellSize * ((startValue / 200.00) + 1.00)));
        // Equal values give one 2-pixel mark from targetY up to targetY - 2. Different values
        // split it into a 1-pixel mark at the start x and a 1-pixel mark just above it at the end
        // x.
        if(startValue == endValue){
            lineCanvas.drawLine(currentLevelX,targetY,currentLevelX,targetY - 2,linePaint);
        }else{
            lineCanvas.drawLine(currentLevelX,targetY,currentLevelX,targetY - 1,linePaint);

            float endLevelX = (float) ((float) (cellSize * ((endValue / 200.00) + 1.00)));
            lineCanvas.drawLine(endLevelX,targetY - 1,endLevelX,targetY - 2,linePaint);
        }
        // Only the bitmap changed, so a redraw is requested so that onDraw copies the bitmap to
        // the screen.
        invalidate();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        lineBitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        lineCanvas = new Canvas(lineBitmap);
    }
}
