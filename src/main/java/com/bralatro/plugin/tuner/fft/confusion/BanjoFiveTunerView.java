/*
 * Inflates the five-string banjo layout and assigns the view fields inherited from BaseToneLayout.
 * Five cursors go on the fretboard group, three fret buttons on the left group and two on the
 * right. Each is placed at a fraction of its raw position over a fixed denominator.
 */
package com.bralatro.plugin.tuner.fft.confusion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bralatro.plugin.tuner.fft.R;

import java.util.ArrayList;

public class BanjoFiveTunerView extends BaseToneLayout {

    public BanjoFiveTunerView(Context context) {
        super(context);
    }
    @Override
    public View createView() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.tuner_banjo_five_layout,null);
        ConstraintLayout fretboard = rootView.findViewById(R.id.center_header_image_view);
        // Five entries over 687, so 228 gives about 0.332.
        final int[] positions = new int[]{228,269,318,367,416};
        cursors = new ArrayList<>();
        for(int i=0;i<positions.length;i++){
            addCursor(fretboard,((float)positions[i])/687.0f,0.83935744f);
        }


        rightButtons = new ArrayList<>();
        ConstraintLayout rightBtn = rootView.findViewById(R.id.right_btn_view_group);
        leftButtons = new ArrayList<>();
        ConstraintLayout leftBtn = rootView.findViewById(R.id.left_btn_view_group);

        // Both sides divide by 1245, so 289 lands at about 0.232 on each side. The index i
        // restarts at 0 for each side, so left and right button indices overlap.
        int[] leftPos = new int[]{289,635,961};
        for(int i=0;i<leftPos.length;i++){
            addFretButton(leftBtn,((float)leftPos[i])/1245f,leftButtons,i);
        }

        int[] rightPos = new int[]{289,635};
        for(int i=0;i<rightPos.length;i++){
            addFretButton(rightBtn,((float)rightPos[i])/1245f,rightButtons,i);
        }
        headerText = rootView.findViewById(R.id.tv);
        logoView = rootView.findViewById(R.id.header_logo_imageView);
        ViewUtils.setHidden(true,logoView);
        return rootView;
    }
}
