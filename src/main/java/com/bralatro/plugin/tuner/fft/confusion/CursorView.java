/*
 * Holds one cursor marker inflated from cursor_layout: a RelativeLayout root with a text label and
 * an icon, both made invisible on inflation. inflateLayout must run first, because the fields are
 * null until then.
 */
package com.bralatro.plugin.tuner.fft.confusion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralatro.plugin.tuner.fft.R;

public class CursorView {

    public RelativeLayout rootLayout;
    public TextView label;

    public ImageView iconView;

    public void inflateLayout(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //关联XML文件，生成一个View itemView
        RelativeLayout itemView = (RelativeLayout) inflater.inflate(R.layout.cursor_layout, null);

        label = itemView.findViewById(R.id.cursor_tv);
        iconView = itemView.findViewById(R.id.img_view);

        setHidden(true, iconView );
        setHidden(true, label);
        rootLayout = itemView;
    }

    public void setHidden(Boolean hide, View view) {
        // INVISIBLE keeps the view's space in the layout, unlike GONE.
        view.setVisibility( hide ? View.INVISIBLE : View.VISIBLE);
    }
}
