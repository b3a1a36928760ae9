/*
 * Builds the five-string bass tuning layout. It inflates its XML, adds five string cursors on the
 * fretboard and five fret buttons split three left and two right, then picks up the header text
 * and hides the logo. Each position is a pixel offset divided by a reference width, so it is
 * passed as a fraction.
 */
package com.bralatro.plugin.tuner.fft.confusion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bralatro.plugin.tuner.fft.R;

import java.util.ArrayList;

public class BassFiveView extends BaseToneLayout {

  public BassFiveView(Context mcontext) {
    super(mcontext);
  }

  @Override
  public View createView() {
    this.rootView = ((LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tuner_bass_five_layout, null);
    ConstraintLayout fretboard = this.rootView.findViewById(R.id.center_header_image_view);
    float[] cursorPositions = { 203.0F, 254.0F, 306.0F, 358.0F, 410.0F };
    this.cursors = new ArrayList();
    for (int i = 0; i < 5; i++) {
      // Each cursor gets its offset over 615, for example 203 / 615 ≈ 0.330, and every string gets
      // the same 0.87323946 second argument.
      addCursor(fretboard, cursorPositions[i] / 615.0F, 0.87323946F);
    }

    this.rightButtons = new ArrayList();
    ConstraintLayout rightBtn = this.rootView.findViewById(R.id.right_btn_view_group);

    this.leftButtons = new ArrayList();
    ConstraintLayout leftBtn = this.rootView.findViewById(R.id.left_btn_view_group);
    float[] leftPositions = { 238.0F, 453.0F, 659.0F };
    for (int i = 0; i < 3; i++) {
      // The button index i restarts at 0 for each side, so left and right buttons share indices 0
      // and 1. For example, the first left button gets 238 / 1136 ≈ 0.2095.
      addFretButton(leftBtn, leftPositions[i] / 1136.0F, this.leftButtons, i);
    }
    float[] rightPositions = { 404.0F, 644.0F };
    for (int i = 0; i < 2; i++) {
      addFretButton(rightBtn, rightPositions[i] / 1136.0F, this.rightButtons, i);
    }

    this.headerText = this.rootView.findViewById(R.id.tv);

    ImageView imageView = this.rootView.findViewById(R.id.header_logo_imageView);
    this.logoView = imageView;
    ViewUtils.setHidden(Boolean.TRUE, imageView);
    return this.rootView;
  }
}
