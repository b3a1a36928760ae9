/*
 * Inflates the violin layout and assigns the view fields inherited from BaseToneLayout. It places
 * four cursors on the fretboard group and two fret buttons per side, with different left and right
 * positions.
 */
package com.bralatro.plugin.tuner.fft.confusion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bralatro.plugin.tuner.fft.R;

import java.util.ArrayList;

public class ViolinTunerView extends BaseToneLayout {

    public ViolinTunerView(Context context) {
        super(context);
    }
    @Override
    public View createView() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so rootView starts detached and is returned to the caller to
        // attach.
        rootView = inflater.inflate(R.layout.tuner_violin_layout,null);
        ConstraintLayout fretboard = rootView.findViewById(R.id.center_header_image_view);
        // Fractions of 588, so 234 gives about 0.398.
        final int[] positions = new int[]{234,272,321,364};
        cursors = new ArrayList<>();
        for(int i=0;i<positions.length;i++){
            addCursor(fretboard,((float)positions[i])/588.0f,0.68159205f);
        }


        rightButtons = new ArrayList<>();
        ConstraintLayout rightBtn = rootView.findViewById(R.id.right_btn_view_group);
        leftButtons = new ArrayList<>();
        ConstraintLayout leftBtn = rootView.findViewById(R.id.left_btn_view_group);

        // Both sides divide by 1206 but use their own raw values. Left index 0 sits at about 0.386
        // and right index 0 at about 0.303.
        int[] leftPos = new int[]{465,712};
        for(int i=0;i<leftPos.length;i++){
            addFretButton(leftBtn,((float)leftPos[i])/1206f,leftButtons,i);
        }
        int[] rightPos = new int[]{365,600};
        for(int i=0;i<rightPos.length;i++){
            addFretButton(rightBtn,((float)rightPos[i])/1206f,rightButtons,i);
        }
        headerText = rootView.findViewById(R.id.tv);
        logoView = rootView.findViewById(R.id.header_logo_imageView);
        ViewUtils.setHidden(true,logoView);
        return rootView;
    }
}
