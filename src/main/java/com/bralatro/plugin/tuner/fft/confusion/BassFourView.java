/*
 * Builds the four-string bass tuning layout. It inflates its XML, adds four string cursors on the
 * fretboard and four fret buttons on the left, then picks up the header text and hides the logo.
 */
package com.bralatro.plugin.tuner.fft.confusion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bralatro.plugin.tuner.fft.R;

import java.util.ArrayList;

public class BassFourView extends BaseToneLayout {
  public BassFourView(Context mcontext) {
    super(mcontext);
  }

  @Override
  public View createView() {
    this.rootView = ((LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tuner_bass_layout, null);
    ConstraintLayout fretboard = this.rootView.findViewById(R.id.center_header_image_view);
    float[] cursorPositions = { 212.0F, 270.0F, 331.0F, 386.0F };
    this.cursors = new ArrayList();
    for (int i = 0; i < 4; i++) {
      // Offsets here are over 546, for example 212 / 546 ≈ 0.388, with 0.8654514 as the fixed
      // second argument.
      addCursor(fretboard, cursorPositions[i] / 546.0F, 0.8654514F);
    }

    // The right-button list is created but nothing is added to it, so it stays empty for this
    // layout.
    this.rightButtons = new ArrayList();
    ConstraintLayout rightBtn = this.rootView.findViewById(R.id.right_btn_view_group);

    this.leftButtons = new ArrayList();
    ConstraintLayout leftBtn = this.rootView.findViewById(R.id.left_btn_view_group);
    float[] leftPositions = { 206.0F, 379.0F, 552.0F, 726.0F };
    for (int i = 0; i < 4; i++) {
      // All four buttons go on the left, for example 206 / 1152 ≈ 0.179 for index 0.
      addFretButton(leftBtn, leftPositions[i] / 1152.0F, this.leftButtons, i);
    }

    this.headerText = this.rootView.findViewById(R.id.tv);

    ImageView imageView = this.rootView.findViewById(R.id.header_logo_imageView);
    this.logoView = imageView;
    ViewUtils.setHidden(Boolean.TRUE, imageView);
    return this.rootView;
  }
}
