/*
 * Holds the views of one key and repaints them from two flags. Selected and matched choose the key
 * drawable, the tone image and the label color. The tone image is looked up by a name built from
 * index, and isLeft picks the left or right variant of the key drawable.
 */
package com.bralatro.plugin.tuner.fft.confusion;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralatro.plugin.tuner.fft.R;

public class FiveToneKeyHolder {
    public Context context;
    public RelativeLayout container;
    public ImageView keyImage;
    public TextView keyLabel;
    public Boolean isLeft;
    public int index= 0;
    public ImageView toneImage;

    /**
     * Selected, matched and isLeft are unboxed, so a null in any of them throws
     * NullPointerException. When the key is not selected, the key drawable ignores matched and
     * only the tone image depends on it.
     */
    public void updateKeyState(Boolean selected,Boolean matched) {
        if(selected){
            if(matched){
                int drawableResourceId  = isLeft?R.drawable.gq_left_ys_yf:R.drawable.gq_right_ys_yf;
                keyImage.setImageResource(drawableResourceId);
            }
            else{
                int drawableResourceId  = isLeft?R.drawable.gq_left_ys_nf:R.drawable.gq_right_ys_nf;
                keyImage.setImageResource(drawableResourceId);
            }
            String resourceName = String.format("five_tone_b_%d",index);
            int toneResourceId =  ViewUtils.getDrawableId(context,resourceName);
            // A result of 0 means no drawable has that name, for example no five_tone_b_3 for
            // index 3. In that case the tone image keeps its previous picture.
            if (toneResourceId!=0){
                toneImage.setImageResource(toneResourceId);
            }
            keyLabel.setTextColor(0xff000000);
        }
        else{
            int drawableResourceId  = isLeft?R.drawable.gq_left_ns_nf:R.drawable.gq_right_ns_nf;
            keyImage.setImageResource(drawableResourceId);

            if(matched){
                String resourceName = String.format("five_tone_g_%d",index);
                int toneResourceId =  ViewUtils.getDrawableId(context,resourceName);
                if (toneResourceId!=0){
                    toneImage.setImageResource(toneResourceId);
                }
            }

            else{
                String resourceName = String.format("five_tone_w_%d",index);
                int toneResourceId =  ViewUtils.getDrawableId(context,resourceName);
                if (toneResourceId!=0){
                    toneImage.setImageResource(toneResourceId);
                }
            }
            keyLabel.setTextColor(0xffffffff);
        }

    }
}
