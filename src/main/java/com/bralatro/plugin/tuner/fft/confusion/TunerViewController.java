/*
 * Positions and labels a tuner cursor and scales a view. moveIndicator maps cents to the cursor's
 * horizontal position, updateIndicator picks either the icon or a signed label, and animateScale
 * stretches animatedView. All views and the context are public fields that must be set from
 * outside before use; scale is the only field these methods change.
 */
package com.bralatro.plugin.tuner.fft.confusion;

import android.content.Context;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.bralatro.plugin.tuner.fft.view.canvas.BGGridView;
import com.bralatro.plugin.tuner.fft.view.canvas.SilderLineView;
import com.bralatro.plugin.tuner.fft.view.switchbutton.SwitchButtonView;

import java.util.List;

public class TunerViewController {
    public Context context;
    public double scale = 0;
    public Boolean leftHanded = false;
    public List<NoteItem> keys;
    public int easeStep;
    public Boolean tenthsMode = false;
    public float lastX;
    public float currentX;
    public float lineY;
    public CursorView cursor;
    public ScrollTicker ticker;
    public SilderLineView leftSliderLine;
    public BGGridView gridView;
    public BaseToneLayout page;
    public RelativeLayout headerView;
    public View animatedView;
    public SilderLineView rightSliderLine;
    public SwitchButtonView switchButton;
    public Boolean idle = true;
    public OnSwitchChangedListener listener = null;

    public final void updateIndicator(float posX,Boolean isEntering) {
        if (isEntering){
            cursor.setHidden(true,cursor.iconView);
            cursor.setHidden(true,cursor.label);
            return;
        }
        // Below 10 in magnitude, only the icon is unhidden. Otherwise the label shows the sign and
        // the floor of |posX|, or of |posX|/10 when tenthsMode is false, so -37 shows "-3".
        if(Math.abs(posX) <10) {
            cursor.setHidden(false,cursor.iconView);
        } else{
            cursor.setHidden(true,cursor.iconView);
            cursor.setHidden(false,cursor.label);
            float displayCents = posX;
            if(!tenthsMode) {
                displayCents =posX/10;
            }
            String centText = String.format("%s%d",posX>0?"+":"-",(int)Math.floor(Math.abs(displayCents)));
            cursor.label.setText(centText);
        }
    }

    public void animateScale(double newScale) {
        if(scale == newScale) {
            return;
        }


        // Both factors are offset by 1, so scale 0 means natural width. Going from 0 to 0.2
        // animates X from 1.0 to 1.2 about the center, and setFillAfter holds the result after 180
        // ms.
        float factorx = (float) (scale + 1.0f);
        float factory = (float) (newScale + 1.0f);
        ScaleAnimation scaleAnimation = new ScaleAnimation(factorx,
                factory, 1.0f, 1.0f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(180);
        scaleAnimation.setFillAfter(true);
        animatedView.startAnimation(scaleAnimation);
        scale = newScale;
    }

    public final void moveIndicator(float cents) {
        final float maximum = 200;
        // Readings beyond ±200 are clamped, so 300 is treated as 200.
        if(Math.abs(cents) > maximum) {
            cents = (cents > 0?1:-1)*maximum;
        }
        float middleX = headerView.getWidth()/2f;
        // The offset from the center is cents/200 of (middleX - 10 dp), and then 23 dp are
        // subtracted. With a width of 400 px and dpToPx giving 20 and 92, 100 cents yields 200 +
        // 90 - 46 = 244. Before layout, getWidth() is 0.
        int viewWidth = (int) (middleX + (cents/200)*(middleX - ViewUtils.dpToPx(context,10f))- ViewUtils.dpToPx(context,46f)/2.0);
        cursor.rootLayout.setX(viewWidth);
    }
}
