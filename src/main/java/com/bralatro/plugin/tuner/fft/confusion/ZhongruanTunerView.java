/*
 * Inflates the zhongruan layout and assigns the view fields inherited from BaseToneLayout. It
 * places four cursors on the fretboard group and two buttons per side. The buttons are created
 * through addFretButtonFlipped, with true for the left group and false for the right.
 */
package com.bralatro.plugin.tuner.fft.confusion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bralatro.plugin.tuner.fft.R;

import java.util.ArrayList;

public class ZhongruanTunerView extends BaseToneLayout {

    public ZhongruanTunerView(Context context) {
        super(context);
    }
    @Override
    public View createView() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.tuner_zhongruan_layout,null);
        ConstraintLayout fretboard = rootView.findViewById(R.id.center_header_image_view);
        final int[] positions = new int[]{260,294,328,361};
        cursors = new ArrayList<>();
        for(int i=0;i<positions.length;i++){
            // Each raw value is shifted by 110 before dividing by 851, so 260 becomes 370/851 ≈
            // 0.435. This shift applies only to cursors.
            addCursor(fretboard,((float)(positions[i] + 110))/851f,0.76040703f);
        }

        rightButtons = new ArrayList<>();
        ConstraintLayout rightBtn = rootView.findViewById(R.id.right_btn_view_group);
        leftButtons = new ArrayList<>();
        ConstraintLayout leftBtn = rootView.findViewById(R.id.left_btn_view_group);

        // Buttons divide by 1081 with no shift. Left index 0 sits at about 0.088 and right index 0
        // at about 0.162.
        int[] leftPos = new int[]{95,600};
        for(int i=0;i<leftPos.length;i++){
            addFretButtonFlipped(leftBtn,((float)leftPos[i])/1081f,leftButtons,i,true);
        }
        int[] rightPos = new int[]{175,678};
        for(int i=0;i<rightPos.length;i++){
            addFretButtonFlipped(rightBtn,((float)rightPos[i])/1081f,rightButtons,i,false);
        }
        headerText = rootView.findViewById(R.id.tv);
        logoView = rootView.findViewById(R.id.header_logo_imageView);
        ViewUtils.setHidden(true,logoView);
        return rootView;
    }
}
