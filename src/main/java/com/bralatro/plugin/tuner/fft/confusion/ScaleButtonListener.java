/*
 * Click handler that forwards taps on the guzheng scale button to GuzhengPanel.playScaleIntro,
 * which returns early after its first run.
 */
package com.bralatro.plugin.tuner.fft.confusion;

import android.util.Log;
import android.view.View;

public class ScaleButtonListener implements View.OnClickListener {
    public final GuzhengPanel displayView;
    public ScaleButtonListener (GuzhengPanel displayView) {
        this.displayView = displayView;
    }

    @Override
    public void onClick(View v) {
        Log.i("FAFA", "++++++++++");
        displayView.playScaleIntro();
    }
}
