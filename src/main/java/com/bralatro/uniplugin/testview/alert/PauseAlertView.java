/*
 * Pause-menu dialog with three buttons (continue, reset and exit), inflated from puse_layout. Each
 * button dismisses the dialog and then reports its index through PauseClickInterface. showDialog()
 * shows it on a transparent, undimmed, full-screen window with a scale animation.
 */
package com.bralatro.uniplugin.testview.alert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.bralatro.uniplugin.testview.R;

public class PauseAlertView extends Dialog {

    public PauseAlertView(Context context, PauseClickInterface clickInterface) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.puse_layout, null);

        // Each of the three buttons dismisses first and then calls clickBtn with its index: 0
        // here, 1 for reset and 2 for exit.
        LinearLayout coutinue = layout.findViewById(R.id.coutinue);
        coutinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PauseAlertView.this.dismiss();
                clickInterface.clickBtn(0);
            }
        });

        LinearLayout reset = layout.findViewById(R.id.reset);
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PauseAlertView.this.dismiss();
                clickInterface.clickBtn(1);
            }
        });

        LinearLayout exit = layout.findViewById(R.id.exit);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PauseAlertView.this.dismiss();
                clickInterface.clickBtn(2);
            }
        });

        setContentView(layout);
    }

    public void showDialog() {
        // The window changes come after show(), so a plain show() call gets neither the
        // transparent full-screen setup nor the animation.
        super.show();

        Window window = getWindow();
        if (window != null) {
            // Clearing FLAG_DIM_BEHIND and setting a transparent background keep the page behind
            // visible, and MATCH_PARENT stretches the window over the screen.
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            window.setGravity(Gravity.CENTER); // 设置窗口居中显示

            // The animation runs on the decor view, so it moves the whole dialog content at once.
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.dialog_scale_animation);
            getWindow().getDecorView().startAnimation(animation);
        }
    }
}
