/*
 * Builds the mandolin page. It inflates the layout, places eight cursors across the header and
 * four rows of buttons, with one button per row in each of the left and right groups. A tone can
 * be bound to either side with position 0 to 3, and at most eight tones fit the cursors.
 */
package com.bralatro.plugin.tuner.fft.confusion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bralatro.plugin.tuner.fft.R;

import java.util.ArrayList;

public class MandolinLayout extends BaseToneLayout {

    @Override
    public View createView() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //关联XML文件，生成根视图
        rootView = inflater.inflate(R.layout.tuner_mandlin_layout, null);

        ConstraintLayout header = rootView.findViewById(R.id.center_header_image_view);
        // Cursor centres are given out of 593 header units; the first is at 223/593 ≈ 0.376.
        int[] cursorPositionsX = {223, 236,266,281,315,330,361,372};

        cursors = new ArrayList<>();
        for(int i = 0;i < 8;i ++) {
            addCursor(
                    header,
                    //左右比例
                    cursorPositionsX[i]/593f,
                    0.84017855f);
        }
        rightButtons = new ArrayList<>();
        ConstraintLayout right = rootView.findViewById(R.id.right_btn_view_group);

        leftButtons = new ArrayList<>();
        ConstraintLayout leftView = rootView.findViewById(R.id.left_btn_view_group);

        int[] btnPositions = {121,
                257,
                396,
                530};

        for(int i = 0;i < 4;i ++) {
            // Each row's y is its design value plus 35 per row index, minus 10, out of 1120. For
            // example, i=2 gives 396+70-10 = 456, and 456/1120 ≈ 0.407.
            float btnDistance = (int) (btnPositions[i] + 35 * i) - 10;
            addFretButton(right, btnDistance/1120f, rightButtons, i);
            addFretButton(leftView, btnDistance/1120f, leftButtons, i);
        }

        headerText = rootView.findViewById(R.id.tv);
        logoView = rootView.findViewById(R.id.header_logo_imageView);
        ViewUtils.setHidden(true, logoView);
        return rootView;
    }

    public MandolinLayout(Context context) {
        super(context);
    }
}
