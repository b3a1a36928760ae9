package com.bralatro.plugin.tuner.fft.confusion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bralatro.plugin.tuner.fft.R;

import java.util.ArrayList;

/**
 * Five-string bass layout with five cursors, three left fret buttons and two right fret buttons.
 */
public class BassFiveView extends BaseToneLayout {

  public BassFiveView(Context mcontext) {
    super(mcontext);
  }

  @Override
  public View createView() {
    this.rootView = (RelativeLayout)((LayoutInflater)this.context.getSystemService("layout_inflater")).inflate(R.layout.tuner_bass_five_layout, null);
    ConstraintLayout constraintLayout = (ConstraintLayout)this.rootView.findViewById(R.id.center_header_image_view);
    // Cursor x offsets over a reference width of 615. For example, 203 / 615 gives about 0.33, and
    // every cursor shares the same second fraction.
    float[] arrayOfFloat = { 203.0F, 254.0F, 306.0F, 358.0F, 410.0F };
    this.cursors = new ArrayList();
    for (byte b = 0; b < 5; b++) {
      addCursor(constraintLayout, arrayOfFloat[b] / 615.0F, 0.87323946F);
    }

    this.rightButtons = new ArrayList();
    ConstraintLayout constraintLayout1 = (ConstraintLayout)this.rootView.findViewById(R.id.right_btn_view_group);

    this.leftButtons = new ArrayList();
    ConstraintLayout constraintLayout2 = (ConstraintLayout)this.rootView.findViewById(R.id.left_btn_view_group);
    // Left button offsets over a reference length of 1136. For example, 238 / 1136 gives about
    // 0.21. The right buttons use the same scale.
    float[] arrayOfFloat2 = { 238.0F, 453.0F, 659.0F };
    int i = 3;
    for (byte b1 = 0; b1 < i; b1++) {
      addFretButton(constraintLayout2, arrayOfFloat2[b1] / 1136.0F, this.leftButtons, b1);
    }
    float[] arrayOfFloat1 = { 404.0F, 644.0F };
    int j = 2;
    for (byte b2 = 0; b2 < j; b2++) {
      addFretButton(constraintLayout1, arrayOfFloat1[b2] / 1136.0F, this.rightButtons, b2);
    }

    TextView textView = this.rootView.findViewById(R.id.tv);
    this.headerText = textView;

    ImageView imageView = this.rootView.findViewById(R.id.header_logo_imageView);
    this.logoView = imageView;
    // The logo starts hidden.
    ViewUtils.setHidden(Boolean.TRUE, new View[] { imageView });
    return this.rootView;
  }
}
