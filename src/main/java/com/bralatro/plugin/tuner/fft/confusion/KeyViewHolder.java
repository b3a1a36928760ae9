/*
 * Plain holder grouping a key's container, icon, label and context; it has no behavior of its own.
 */
package com.bralatro.plugin.tuner.fft.confusion;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class KeyViewHolder {
    public Context context;
    public RelativeLayout container;
    public ImageView icon;
    public TextView label;
}
