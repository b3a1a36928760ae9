/*
 * Restyles the label of a toggle button. The container and leftLabel fields are held but not used
 * by this method.
 */
package com.bralatro.plugin.tuner.fft.confusion;

import android.graphics.Color;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralatro.plugin.tuner.fft.R;

public class ToggleButtonStyler {
    public RelativeLayout container;
    public TextView leftLabel;
    public TextView label;

    /**
     * Selected takes precedence and gives black text on the selected background. Unselected uses
     * the other background, with #6FDCC0 text when matching and black otherwise. A null flag fails
     * on unboxing.
     */
    public void updateButtonState(Boolean isSelected, Boolean isMaching) {
        if(isSelected){
            label.setBackgroundResource(R.drawable.gz_btn_select_rounded_corners);
            label.setTextColor(Color.BLACK);
        }
        else{
            label.setBackgroundResource(R.drawable.gz_btn_no_select_rounded_corners);

            if(isMaching){
                label.setTextColor(Color.parseColor("#6FDCC0"));
            }
            else{
                label.setTextColor(Color.BLACK);
            }
        }
    }

}
