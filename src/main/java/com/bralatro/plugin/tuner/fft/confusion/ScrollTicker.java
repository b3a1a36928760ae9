package com.bralatro.plugin.tuner.fft.confusion;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;

import com.bralatro.plugin.tuner.fft.view.canvas.BGGridView;
import com.bralatro.plugin.tuner.fft.view.canvas.SilderLineView;

/**
 * Frame loop for the scrolling grid, the slider lines and the indicator. Posting tickTask to
 * handler starts it, and it then posts itself again every 15 ms. The caller must set
 * startTimeMillis, because elapsedMillis is measured from it.
 */
public class ScrollTicker {
    public Handler handler = new Handler();
    public long startTimeMillis;
    public long elapsedMillis;

    public ScrollTicker(ScrollTarget target) {
        tickTask = new Runnable() {
            @Override
            public void run() {
                long currentTimeMillis = System.currentTimeMillis();
                elapsedMillis = currentTimeMillis - startTimeMillis;

                // The target must be a ScrollControllerBinding, or every tick throws
                // ClassCastException.
                ScrollControllerBinding binding = (ScrollControllerBinding) target;
                TunerViewController controller = binding.controller;

                BGGridView backgroundView = controller.gridView;

                float y = backgroundView.getY();
                float cellSize = backgroundView.cellSize;

                // The grid moves down 2 px per tick and snaps back to 0 once it has moved more
                // than one cell.
                if( y > cellSize){
                    backgroundView.setY(0);
                }else {
                    backgroundView.setY(y + 2f);
                }

                float startY = controller.leftSliderLine.getY();
                // lineY takes the left line's y plus 2, read before the move. Further down, its
                // sign picks which line draws the level.
                controller.lineY = startY + 2;
                // 超出高度后回卷，并清空已绘制的线
                if(startY + 2 > controller.leftSliderLine.getHeight()) {
                    // On wrap, the line jumps back by two 60 dp steps from its new y, and its path
                    // and bitmap are cleared.
                    controller.leftSliderLine.setY((startY + 2 -  ViewUtils.dpToPx(controller.context, 60))- ViewUtils.dpToPx(controller.context, 60) );
                    SilderLineView leftLine = controller.leftSliderLine;
                    leftLine.linePath.reset();
                    Bitmap bitmap = leftLine.lineBitmap;
                    if (bitmap != null) {
                        bitmap.eraseColor(Color.TRANSPARENT);
                    }
                    leftLine.invalidate();
                }else  {
                    controller.leftSliderLine.setY(startY + 2);
                }
                float secondStartY = controller.rightSliderLine.getY();
                if(secondStartY + 2 > controller.leftSliderLine.getHeight()) {
                    controller.rightSliderLine.setY((secondStartY + 2 -  ViewUtils.dpToPx(controller.context, 60))- ViewUtils.dpToPx(controller.context, 60) );
                    SilderLineView rightLine = controller.rightSliderLine;
                    rightLine.linePath.reset();
                    Bitmap bitmap = rightLine.lineBitmap;
                    if (bitmap != null) {
                        bitmap.eraseColor(Color.TRANSPARENT);
                    }
                    rightLine.invalidate();
                }else  {
                    controller.rightSliderLine.setY(secondStartY + 2);
                }



                // The indicator eases only while a reading is shown, that is while idle is false.
                if( !controller.idle) {
                    float _endX = controller.lastX;
                    float _nextX = controller.lastX;
                        // easeStep grows by one each tick while lastX and currentX differ, and
                        // stops at 10. It is not reset here.
                        if(Math.abs(controller.lastX - controller.currentX) > 0.1 && controller.currentX != 0 ) {
                            controller.easeStep ++;
                            double idx = controller.easeStep + 0.5;
                            if(controller.easeStep >= 10) {
                                controller.easeStep = 10;
                                idx = 10;
                            }
                            // For example, with currentX=100, lastX=200 and easeStep=3, endX is
                            // 130 and nextX is 135. At easeStep 10, both equal lastX.
                            _nextX = (float)(controller.currentX + (controller.lastX - controller.currentX) * idx / 10.0);

                            _endX = (float)(controller.currentX + (controller.lastX - controller.currentX)  * controller.easeStep / 10.0);
                        }

                    controller.moveIndicator(_endX);
                    // A negative lineY draws on the left line at -lineY. Otherwise the right
                    // line draws at 180 - lineY.
                    if(controller.lineY < 0) {
                        controller.leftSliderLine.drawLevel(_endX, - controller.lineY, _nextX);
                    }else {
                        controller.rightSliderLine.drawLevel(_endX, 180 - controller.lineY, _nextX);
                    }
                }

                // At 15 ms per tick there are about 66 ticks a second, so the 2 px steps move
                // about 133 px/s.
                handler.postDelayed(this, 15);
            }
        };
    }

    public Runnable tickTask;
}
