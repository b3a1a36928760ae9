/*
 * Inflates the pipa layout and assigns the view fields inherited from BaseToneLayout. It places
 * four cursors on the fretboard group and two buttons per side. The buttons are created through
 * addFretButtonFlipped, with true for the left group and false for the right.
 */
package com.bralatro.plugin.tuner.fft.confusion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bralatro.plugin.tuner.fft.R;

import java.util.ArrayList;

public class PipaTunerView extends BaseToneLayout {

    public PipaTunerView(Context context) {
        super(context);
    }
    @Override
    public View createView() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so rootView starts detached and is returned to the caller to
        // attach.
        rootView = inflater.inflate(R.layout.tuner_pipa_layout,null);
        ConstraintLayout fretboard = rootView.findViewById(R.id.center_header_image_view);
        // Fractions of 833, so 370 gives about 0.444.
        final int[] positions = new int[]{370,407,443,475};
        cursors = new ArrayList<>();
        for(int i=0;i<positions.length;i++){
            addCursor(fretboard,((float)positions[i])/833f,0.73854446f);
        }

        rightButtons = new ArrayList<>();
        ConstraintLayout rightBtn = rootView.findViewById(R.id.right_btn_view_group);
        leftButtons = new ArrayList<>();
        ConstraintLayout leftBtn = rootView.findViewById(R.id.left_btn_view_group);

        // Both sides divide by 1113 but use different raw values. Left index 0 sits at about 0.256
        // and right index 0 at about 0.341.
        int[] leftPos = new int[]{285,725};
        for(int i=0;i<leftPos.length;i++){
            addFretButtonFlipped(leftBtn,((float)leftPos[i])/1113f,leftButtons,i,true);
        }
        int[] rightPos = new int[]{379,809};
        for(int i=0;i<rightPos.length;i++){
           addFretButtonFlipped(rightBtn,((float)rightPos[i])/1113f,rightButtons,i,false);
        }


        headerText = rootView.findViewById(R.id.tv);
        logoView = rootView.findViewById(R.id.header_logo_imageView);
        ViewUtils.setHidden(true,logoView);


        return rootView;
    }
}
