/*
 * Builds the seven-string page. It inflates the layout, places seven cursors across the header and
 * seven buttons down the left group, and hides the logo until setMirrored shows it. createView
 * must run before bindTones, which can bind at most seven tones.
 */
package com.bralatro.plugin.tuner.fft.confusion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bralatro.plugin.tuner.fft.R;

import java.util.ArrayList;

public class GuitarSevenStringLayout extends BaseToneLayout{

    @Override
    public View createView() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //关联XML文件，生成根视图
        rootView = inflater.inflate(R.layout.guitar_ele_seven_layout, null);

        ConstraintLayout header = rootView.findViewById(R.id.center_header_image_view);

        // Cursor centres are given in header units out of 556; for example, 176/556 ≈ 0.317 of the
        // header width. All cursors share one height fraction, so their bottoms line up.
        int[] cursorPositionInBackgroundInDesign = {176, 206, 234, 263, 291, 321, 347};
        cursors = new ArrayList<>();
        for(int i = 0;i < 7;i ++) {
            addCursor(
                    header,
                    cursorPositionInBackgroundInDesign[i]/556f,
                    0.88495576f);
        }
        rightButtons = new ArrayList<>();
        ConstraintLayout right = rootView.findViewById(R.id.right_btn_view_group);

        leftButtons = new ArrayList<>();
        ConstraintLayout leftView = rootView.findViewById(R.id.left_btn_view_group);

        // These are y positions out of 1130. For example, 88/1130 ≈ 0.078. Only leftButtons is
        // filled, so every bound tone must have isLeft set to true.
        int[] btnPositionInBackgroundInDesign = {88,228,370,514,657,800,943};
        for(int i = 0;i < 7;i ++) {
            addFretButton(leftView, btnPositionInBackgroundInDesign[i]/1130f, leftButtons, i);
        }

        // headerText and logoView must be found here, because setMirrored uses both.
        headerText = rootView.findViewById(R.id.tv);
        logoView = rootView.findViewById(R.id.header_logo_imageView);
        ViewUtils.setHidden(true, logoView);
        return rootView;
    }

    public GuitarSevenStringLayout(Context context) {
        super(context);
    }
}
