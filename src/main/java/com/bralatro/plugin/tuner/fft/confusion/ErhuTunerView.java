/*
 * Builds the erhu tuner screen by inflating its layout, placing two cursors on the header view and
 * two fret buttons on the left button group at positions given as fractions of reference widths,
 * then picking up the header text and hiding the logo. The inherited cursors and button lists are
 * assigned only once createView runs.
 */
package com.bralatro.plugin.tuner.fft.confusion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bralatro.plugin.tuner.fft.R;

import java.util.ArrayList;

public class ErhuTunerView extends BaseToneLayout {

    public ErhuTunerView(Context context) {
        super(context);
    }

    @Override
    public View createView() {
        rootView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.tuner_erhu_layout, null);
        ConstraintLayout headView = rootView.findViewById(R.id.center_header_image_view);

        // Offsets are divided by 663, so 86 and 113 become about 0.130 and 0.170, and both cursors
        // share one vertical fraction.
        int[] scorePointsX = new int[]{86, 113};
        float[] scorePointsY = new float[]{0.8595745f};
        cursors = new ArrayList<>();
        for (int offsetX : scorePointsX) {
            addCursor(headView, offsetX / 663f, scorePointsY[0]);
        }


        // Divided by 1175, these give about 0.514 and 0.754 for left buttons 0 and 1.
        int[] scorePoint = new int[]{604, 886};

        rightButtons = new ArrayList<>();
        ConstraintLayout rightButtonGroup = rootView.findViewById(R.id.right_btn_view_group);

        leftButtons = new ArrayList<>();
        ConstraintLayout leftButtonGroup = rootView.findViewById(R.id.left_btn_view_group);


        for (int i = 0; i < scorePoint.length; i++) {
            addFretButton(leftButtonGroup,scorePoint[i] / 1175f, leftButtons,i);
        }
        headerText = rootView.findViewById(R.id.tv);
        logoView = rootView.findViewById(R.id.header_logo_imageView);
        ViewUtils.setHidden(true,logoView);
        return rootView;
    }

}
