/*
 * Builds the seven-string tuner page. It inflates the layout, places seven cursors and seven fret
 * buttons in the layout's containers at fractional positions through the BaseToneLayout helpers,
 * and hides the header logo. rootView is assigned before the lookups because each findViewById
 * call goes through it.
 */
package com.bralatro.plugin.tuner.fft.confusion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bralatro.plugin.tuner.fft.R;

import java.util.ArrayList;

public class SevenStringPage extends BaseToneLayout {
    @Override
    public View createView() {
        RelativeLayout inflatedLayout = (RelativeLayout) ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.tuner_guitar_seven_layout, null);

        this.rootView = inflatedLayout;

        ConstraintLayout targetContainer = rootView
                .findViewById(R.id.center_header_image_view);

        // Horizontal design values that are divided by 648 below to give fractions, for example
        // 185 / 648 ≈ 0.285. All cursors share one vertical fraction.
        int[] markerX = new int[]{
                185, 228, 271,
                312, 354, 398, 438
        };

        cursors = new ArrayList();

        for (int idx = 0; idx < 7; idx++) {
            this.addCursor(targetContainer, (float) markerX[idx] / 648.0F, 0.8358209F);
        }
        rightButtons = new ArrayList();
        ConstraintLayout rightButtonContainer = rootView.findViewById(R.id.right_btn_view_group);
        leftButtons = new ArrayList();
        ConstraintLayout leftButtonContainer = rootView.findViewById(R.id.left_btn_view_group);
        // Three left and four right buttons, matching the three left and four right positions
        // TunerController assigns for layout mode 100, which is type 0 with seven notes and
        // leftCount 3.
        int[] raw_left_positions = new int[]{344, 514, 679};

        for (int i = 0; i < 3; i++) {
            this.addFretButton(leftButtonContainer, (float) raw_left_positions[i] / 1206.0F, leftButtons, i);
        }

        int[] raw_right_positions = new int[]{264, 429, 597, 758};

        for (int i = 0; i < 4; i++) {
            this.addFretButton(rightButtonContainer, (float) raw_right_positions[i] / 1206.0F, rightButtons, i);
        }

        headerText = rootView.findViewById(R.id.tv);
        logoView = rootView
                .findViewById(R.id.header_logo_imageView);
        ViewUtils.setHidden(Boolean.TRUE, logoView);
        return rootView;
    }

    public SevenStringPage(Context ctx) {
        super(ctx);
    }
}
