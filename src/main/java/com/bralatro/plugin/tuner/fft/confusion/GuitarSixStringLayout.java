/*
 * Builds the six-string page. It inflates the layout, places six cursors across the header and six
 * buttons down the left group, and hides the logo until setMirrored shows it. createView must run
 * before bindTones, which can bind at most six tones.
 */
package com.bralatro.plugin.tuner.fft.confusion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bralatro.plugin.tuner.fft.R;

import java.util.ArrayList;

public class GuitarSixStringLayout extends BaseToneLayout{

    @Override
    public View createView() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //关联XML文件，生成根视图
        rootView = inflater.inflate(R.layout.guitar_ele_layout, null);

        ConstraintLayout header = rootView.findViewById(R.id.center_header_image_view);

        // Cursor centres are given out of a header 556 units wide; the last, 349/556 ≈ 0.628, sits
        // furthest right. All six share one height fraction, so their bottoms line up.
        int[] cursorPositionInBackgroundInDesign = {176, 210, 247, 282, 315, 349};
        cursors = new ArrayList<>();
        for(int i = 0;i < 6;i ++) {
            addCursor(
                    header,
                    cursorPositionInBackgroundInDesign[i]/556f,
                    0.88495576f);
        }
        rightButtons = new ArrayList<>();
        ConstraintLayout right = rootView.findViewById(R.id.right_btn_view_group);

        leftButtons = new ArrayList<>();
        ConstraintLayout leftView = rootView.findViewById(R.id.left_btn_view_group);

        // These are y positions on a group that is 1130 units tall. For example, 84/1130 ≈ 0.074
        // of the group height. Only leftButtons is filled, so every bound tone must have isLeft
        // set to true.
        int[] btnPositionInBackgroundInDesign = {84,250,416,580,754,932};
        for(int i = 0;i < 6;i ++) {
            addFretButton(leftView, btnPositionInBackgroundInDesign[i]/1130f, leftButtons, i);
        }

        // headerText and logoView must be found here, because setMirrored uses both.
        headerText = rootView.findViewById(R.id.tv);
        logoView = rootView.findViewById(R.id.header_logo_imageView);
        ViewUtils.setHidden(true, logoView);
        return rootView;
    }

    public GuitarSixStringLayout(Context context) {
        super(context);
    }
}
