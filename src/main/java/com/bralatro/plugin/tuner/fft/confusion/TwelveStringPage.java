package com.bralatro.plugin.tuner.fft.confusion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bralatro.plugin.tuner.fft.R;

import java.util.ArrayList;

public class TwelveStringPage extends BaseToneLayout {
    public TwelveStringPage(Context ctx) {
        super(ctx);
    }

    @Override
    public View createView() {
        RelativeLayout root = (RelativeLayout) ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.tuner_guitar_twelve_layout, null);

        this.rootView = root;

        ConstraintLayout container = this.rootView
                .findViewById(R.id.center_header_image_view);

        // 12个定位值
        int[] cursorPositions = {
                177, 184, 224, 232, 273, 281,
                321, 330, 370, 380, 420, 429
        };

        // 注册进 base 的 cursors 列表
        this.cursors = new ArrayList<>();

        // Twelve cursors, taken in close pairs from the 600-wide reference. For example 177 / 600
        // = 0.295 and 184 / 600 ≈ 0.307.
        for (int i = 0; i < 12; i++) {
            this.addCursor(
                    container,
                    cursorPositions[i] / 600.0f,
                    0.8249780f
            );
        }

        // ---------------------------------------------------------------------
        // 右侧按钮区域
        // ---------------------------------------------------------------------

        // right button list
        rightButtons = new ArrayList<>();

        // 对应布局中的容器 —— id 必须一致
        ConstraintLayout rightContainer = rootView
                .findViewById(R.id.right_btn_view_group);

        // ---------------------------------------------------------------------
        // 左侧按钮区域
        // ---------------------------------------------------------------------

        // leftButtons list
        leftButtons = new ArrayList<>();

        // 对应 XML 中的 left container ID
        ConstraintLayout leftContainer = rootView
                .findViewById(R.id.left_btn_view_group);

        // 按钮尺寸（设计单位：密度 3 下的像素）
        float btnSize = 42 * 3;

        // 按钮间距（设计单位）
        float btnGap = 12 * 3;

        // Six buttons per side, matching the leftCount of 6 for layout mode 101. The center is
        // counted in design units, pixels at density 3 like the other layouts' design values, and
        // divided by the 1137-unit group, so the fraction is the same on any screen. With i = 1:
        // 162 + 63 = 225, and 225 / 1137 ≈ 0.198.
        for (int i = 0; i < 6; i++) {
            // 按钮中心点横坐标
            double centerX = (btnSize + btnGap) * i
                    + btnSize / 2.0;

            // 转成 int
            int centerPos = (int) centerX;

            // 转换成 0~1 比例位置
            float position = centerPos / 1137.0f;

            // 使用 base 逻辑
            addFretButton(leftContainer, position, leftButtons, i);
            // The right side reuses the same fraction and index as the left, so both columns line
            // up.
            addFretButton(rightContainer, position, rightButtons, i);
        }

        // ---------------------------------------------------------------------
        // 其他文本、Logo 初始化
        // ---------------------------------------------------------------------

        // headerText
        headerText = root.findViewById(R.id.tv);

        // 初始化 logoView
        logoView = root.findViewById(R.id.header_logo_imageView);

        ViewUtils.setHidden(Boolean.TRUE, logoView);

        // 返回 rootView
        return rootView;
    }
}
