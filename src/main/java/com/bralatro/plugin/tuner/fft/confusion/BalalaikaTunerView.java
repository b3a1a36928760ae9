/*
 * Inflates the balalika layout and fills the fields it inherits from BaseToneLayout: rootView, the
 * cursors list, the left and right button lists, the header text and the logo view. Cursors go on
 * the fretboard group and fret buttons on the left group. Each is placed at a fraction made by
 * dividing a raw position by a fixed denominator. Only the left side receives buttons here.
 */
package com.bralatro.plugin.tuner.fft.confusion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bralatro.plugin.tuner.fft.R;

import java.util.ArrayList;

public class BalalaikaTunerView extends BaseToneLayout {

    public BalalaikaTunerView(Context context) {
        super(context);
    }

    @Override
    public View createView() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.tuner_balalika_layout, null);
        ConstraintLayout fretboard = rootView.findViewById(R.id.center_header_image_view);
        // Each entry becomes a fraction of 600, so 293 gives about 0.488. The second argument is
        // the same for all three cursors.
        final int[] positions = new int[]{293, 347, 400};
        cursors = new ArrayList<>();
        for (int i = 0; i < positions.length; i++) {
            addCursor(fretboard, ((float) positions[i]) / 600.0f, 0.75133485f);
        }

        rightButtons = new ArrayList<>();
        ConstraintLayout rightBtn = rootView.findViewById(R.id.right_btn_view_group);
        leftButtons = new ArrayList<>();
        ConstraintLayout leftBtn = rootView.findViewById(R.id.left_btn_view_group);

        int[] leftPos = new int[]{649, 452, 236};
        for (int i = 0; i < leftPos.length; i++) {
            addFretButton(leftBtn, ((float) leftPos[i]) / 1311.0f, leftButtons, i);
        }
        headerText = rootView.findViewById(R.id.tv);
        logoView = rootView.findViewById(R.id.header_logo_imageView);
        ViewUtils.setHidden(true, logoView);
        return rootView;
    }
}
