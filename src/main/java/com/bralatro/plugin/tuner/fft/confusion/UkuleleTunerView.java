/*
 * Inflates the ukulele layout and assigns the view fields inherited from BaseToneLayout. It places
 * four cursors on the fretboard group and two fret buttons on each side, each at a fraction of a
 * fixed denominator.
 */
package com.bralatro.plugin.tuner.fft.confusion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bralatro.plugin.tuner.fft.R;

import java.util.ArrayList;

public class UkuleleTunerView extends BaseToneLayout {

    public UkuleleTunerView(Context context) {
        super(context);
    }
    @Override
    public View createView() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.tuner_uklele_layout,null);
        ConstraintLayout fretboard = rootView.findViewById(R.id.center_header_image_view);
        // Fractions of 1600, so 538 gives 0.33625. The second argument is the same for every
        // cursor.
        final int[] positions = new int[]{538,708,894,1048};
        cursors = new ArrayList<>();
        for(int i=0;i<positions.length;i++){
            addCursor(fretboard,((float)positions[i])/1600f,0.72596645f);
        }


        rightButtons = new ArrayList<>();
        ConstraintLayout rightBtn = rootView.findViewById(R.id.right_btn_view_group);
        leftButtons = new ArrayList<>();
        ConstraintLayout leftBtn = rootView.findViewById(R.id.left_btn_view_group);

        // Both sides use this one array, adding a right and a left button on each pass with the
        // same fraction and index. For example, 723/2923 ≈ 0.247 is used at index 0 on both sides.
        int[] rightPos = new int[]{723,1375};
        for(int i=0;i<rightPos.length;i++){
            addFretButton(rightBtn,((float)rightPos[i])/2923f,rightButtons,i);
            addFretButton(leftBtn,((float)rightPos[i])/2923f,leftButtons,i);
        }
        headerText = rootView.findViewById(R.id.tv);
        logoView = rootView.findViewById(R.id.header_logo_imageView);
        ViewUtils.setHidden(true,logoView);
        return rootView;
    }
}
