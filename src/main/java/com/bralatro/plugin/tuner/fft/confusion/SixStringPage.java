/*
 * Builds the six-string tuner page. It inflates the layout, places six cursors along the header
 * container and three fret buttons on each side, and then hides the header logo. Cursor fractions
 * use a 1000-unit span and button fractions a 1764-unit span.
 */
package com.bralatro.plugin.tuner.fft.confusion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bralatro.plugin.tuner.fft.R;

import java.util.ArrayList;

public class SixStringPage extends BaseToneLayout {

    @Override
    public View createView() {
        RelativeLayout root = (RelativeLayout) ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.tuner_guitar_layout, null);

        this.rootView = root;

        ConstraintLayout container = rootView
                .findViewById(R.id.center_header_image_view);

        // 六个光标位置
        int[] sixPositions = new int[]{
                348, 412, 470, 540, 586, 637
        };

        this.cursors = new ArrayList<>();

        for (int i = 0; i < 6; i++) {
            this.addCursor(container,
                    sixPositions[i] / 1000.0f,
                    0.83900225f);
        }

        // ===== 右边按钮区域 =====
        rightButtons = new ArrayList<>();
        ConstraintLayout rightBtnContainer = rootView
                .findViewById(R.id.right_btn_view_group);

        leftButtons = new ArrayList<>();
        ConstraintLayout leftBtnContainer = rootView
                .findViewById(R.id.left_btn_view_group);

        // One set of fractions serves both sides, for example 312 / 1764 ≈ 0.177. This gives three
        // buttons per side, matching leftCount 3 for a six-note type 0 config.
        int[] fretPositionsPx = new int[]{312, 627, 930};

        for (int i = 0; i < 3; i++) {
            addFretButton(
                    rightBtnContainer,
                    fretPositionsPx[i] / 1764f,
                    rightButtons,
                    i
            );

            addFretButton(
                    leftBtnContainer,
                    fretPositionsPx[i] / 1764f,
                    leftButtons,
                    i
            );
        }

        this.headerText = rootView.findViewById(R.id.tv);

        this.logoView = rootView.findViewById(R.id.header_logo_imageView);
        ViewUtils.setHidden(true, logoView);
        return rootView;
    }

    public SixStringPage(Context ctx) {
        super(ctx);
    }
}
