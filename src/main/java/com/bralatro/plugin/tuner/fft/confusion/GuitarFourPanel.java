/*
 * Builds the four-string guitar tuner panel from its layout. It places four cursors across the
 * header at x coordinates divided by 690. It adds two fret buttons to each of the right and left
 * button groups at offsets divided by 1217, then keeps the header text and hides the logo.
 */
package com.bralatro.plugin.tuner.fft.confusion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bralatro.plugin.tuner.fft.R;

import java.util.ArrayList;

public class GuitarFourPanel extends BaseToneLayout {

    @Override
    public View createView() {
        RelativeLayout layout = (RelativeLayout)
                ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tuner_guitar_four_layout, null);
        this.rootView = layout;
        ConstraintLayout dragLayout = layout.findViewById(R.id.center_header_image_view);
        int []cursorPositionsX = new int[]{246,312, 380,445};
        this.cursors = new ArrayList<>();

        for (int i=0; i < 4; i++) {
            // Example: 246 / 690 ≈ 0.357 of the header width; all four cursors share the height
            // fraction 0.8866.
            float widthPercentage = (float) cursorPositionsX[i] / 690f;
            addCursor(dragLayout, widthPercentage, 0.8866064F);
        }

        rightButtons = new ArrayList<>();
        ConstraintLayout rightDragLayout = rootView.findViewById(R.id.right_btn_view_group);
        leftButtons = new ArrayList<>();
        ConstraintLayout leftDragLayout = rootView.findViewById(R.id.left_btn_view_group);

        int []noteButtonPositions = new int[]{556,732};

        for (int i = 0; i < 2; i++) {
            // Both groups get the same fraction for a given index, so each left button mirrors the
            // right button with that index.
            float widthPercentage = (float) noteButtonPositions[i]  / 1217f;
            addFretButton(rightDragLayout, widthPercentage, rightButtons, i);
            addFretButton(leftDragLayout, widthPercentage, leftButtons, i);
        }

        this.headerText =  layout.findViewById(R.id.tv);
        this.logoView = layout.findViewById(R.id.header_logo_imageView);
        ViewUtils.setHidden(true, this.logoView);
        return layout;
    }

    public GuitarFourPanel(Context context) {
        super(context);
    }

}
