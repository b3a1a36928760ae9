package com.bralatro.plugin.tuner.fft.confusion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bralatro.plugin.tuner.fft.R;

import java.util.ArrayList;

/**
 * Twelve-string layout. It has twelve cursors, but only six button slots per side, shared between
 * the left and right groups.
 */
public class GuitarTwelveStringLayout extends BaseToneLayout{

    @Override
    public View createView() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //关联XML文件，生成根视图
        rootView = inflater.inflate(R.layout.guitar_ele_twelve_layout, null);

        ConstraintLayout header = rootView.findViewById(R.id.center_header_image_view);
        // Entries come in close pairs, such as 192 and 202, on a header that is 668 units wide.
        // Each pair of cursors sits side by side.
        int[] cursorPositionInBackgroundInDesign = {192, 202, 246, 257, 302, 312, 356, 366, 411, 419, 466, 475};
        cursors = new ArrayList<>();
        for(int i = 0;i < 12;i ++) {
            addCursor(
                    header,
                    cursorPositionInBackgroundInDesign[i]/668f,
                    0.8485329f);
        }
        rightButtons = new ArrayList<>();
        ConstraintLayout right = rootView.findViewById(R.id.right_btn_view_group);

        leftButtons = new ArrayList<>();
        ConstraintLayout leftView = rootView.findViewById(R.id.left_btn_view_group);

        float btnWidthSize = 42 * 3;
        for(int i = 0;i < 6;i ++) {
            // The spacing is a 42 dp button plus a 12 dp gap, starting at half a button, then
            // truncated to int. It is counted in design units, pixels at density 3 like the other
            // layouts' design values, so i=1 gives 162+63=225, and 225/1261 ≈ 0.178 on any screen.
            float btnDistance = (int) ((btnWidthSize + 12 * 3) * i + btnWidthSize / 2.0);

            addFretButton(leftView, btnDistance/1261f, leftButtons, i);
            addFretButton(right, btnDistance/1261f, rightButtons, i);
        }

        headerText = rootView.findViewById(R.id.tv);
        logoView = rootView.findViewById(R.id.header_logo_imageView);
        ViewUtils.setHidden(true, logoView);
        return rootView;
    }

    public GuitarTwelveStringLayout(Context context) {
        super(context);
    }
}
