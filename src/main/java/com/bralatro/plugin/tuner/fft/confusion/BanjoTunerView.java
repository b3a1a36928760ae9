/*
 * Inflates the banjo layout and assigns the view fields inherited from BaseToneLayout. It places
 * four cursors on the fretboard group and two fret buttons on each side.
 */
package com.bralatro.plugin.tuner.fft.confusion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bralatro.plugin.tuner.fft.R;

import java.util.ArrayList;

public class BanjoTunerView extends BaseToneLayout {

    public BanjoTunerView(Context context) {
        super(context);
    }
    @Override
    public View createView() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.tuner_banjo_layout,null);
        ConstraintLayout fretboard = rootView.findViewById(R.id.center_header_image_view);
        // Fractions of 687, so 268 gives about 0.390. The second argument is the same for every
        // cursor.
        final int[] positions = new int[]{268,318,368,416};
        cursors = new ArrayList<>();
        for(int i=0;i<positions.length;i++){
            addCursor(fretboard,((float)positions[i])/687.0f,0.7477912f);
        }


        rightButtons = new ArrayList<>();
        ConstraintLayout rightBtn = rootView.findViewById(R.id.right_btn_view_group);
        leftButtons = new ArrayList<>();
        ConstraintLayout leftBtn = rootView.findViewById(R.id.left_btn_view_group);

        // One array serves both sides. Each pass adds a right and a left button with the same
        // fraction and index, so 289/1245 ≈ 0.232 is used at index 0 on both sides, and the two
        // lists stay the same length.
        int[] rightPos = new int[]{289,635};
        for(int i=0;i<rightPos.length;i++){
            addFretButton(rightBtn,((float)rightPos[i])/1245f,rightButtons,i);
            addFretButton(leftBtn,((float)rightPos[i])/1245f,leftButtons,i);
        }
        headerText = rootView.findViewById(R.id.tv);
        logoView = rootView.findViewById(R.id.header_logo_imageView);
        ViewUtils.setHidden(true,logoView);
        return rootView;
    }
}
