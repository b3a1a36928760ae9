/*
 * Draws an on/off switch as a rounded track with a circular white thumb, and toggles it on each
 * finger lift. The constructor reads the colours and starting state from layout attributes.
 * onSizeChanged derives the track bounds and corner radius, and onDraw picks the colour and thumb
 * side from switchStatus. A toggle by touch also drives the tuner controller reached through
 * listener: turning on clears the page's note selection and reports no note, and turning off
 * reports and selects the first note in keys.
 */
package com.bralatro.plugin.tuner.fft.view.switchbutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.bralatro.plugin.tuner.fft.R;
import com.bralatro.plugin.tuner.fft.confusion.ControllerBinding;
import com.bralatro.plugin.tuner.fft.confusion.NoteItem;
import com.bralatro.plugin.tuner.fft.confusion.OnSwitchChangedListener;
import com.bralatro.plugin.tuner.fft.confusion.SwitchTarget;
import com.bralatro.plugin.tuner.fft.confusion.TunerViewController;

public class SwitchButtonView extends View {
    public Paint paint;
    /**
     * This is the gap in pixels between the thumb's edge and the track's edge.
     */
    public float thumbInset = 4;
    public float radius = 0;
    public float viewWidth = 0;
    public float viewHeight = 0;
    public RectF bounds = new RectF();
    public boolean switchStatus = false;
    public int onColor;
    public int offColor;
    /**
     * When set, this must be a ControllerBinding, because onTouchEvent casts it without a check.
     */
    public SwitchTarget listener;

    public SwitchButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onColor = context.getColor(R.color.switch_on);
        // These resource colours are only defaults, and the styled attributes read below override
        // them.
        offColor = context.getColor(R.color.switch_off);

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(context.getColor(R.color.switch_off));
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setAntiAlias(true);
        paint.setDither(true);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwitchButtonView);
        // Layout values take precedence over the resource colours when present, and the status
        // defaults to off.
        onColor = a.getColor(R.styleable.SwitchButtonView_switch_on_color, context.getResources().getColor(R.color.switch_on));
        offColor = a.getColor(R.styleable.SwitchButtonView_switch_off_color, context.getResources().getColor(R.color.switch_off));
        switchStatus = a.getBoolean(R.styleable.SwitchButtonView_status, false);
        a.recycle();
    }

    public boolean getSwitchStatus(){
        return this.switchStatus;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        bounds.left = 0;
        bounds.top = 0;
        bounds.right = viewWidth;
        bounds.bottom = viewHeight;
        // Half the shorter side makes the track ends fully round: a 100 by 40 view gives a radius
        // of 20.
        radius = Math.min(viewWidth, viewHeight) / 2.0F;
    }

    public void setSwitchStatus(boolean b){
        this.switchStatus = b;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (switchStatus) {
            paint.setColor(onColor);
            canvas.drawRoundRect(bounds, radius, radius, paint);
            paint.setColor(getContext().getColor(R.color.color_white));
            // When on, the thumb sits at the right end: for 100 by 40 its centre is (80, 20) and
            // its radius is 20 - 4 = 16. When off, the centre is (20, 20).
            canvas.drawCircle(viewWidth - radius, radius, radius - thumbInset, paint);
        } else {
            paint.setColor(offColor);
            canvas.drawRoundRect(bounds, radius, radius, paint);
            paint.setColor(getContext().getColor(R.color.color_white));
            canvas.drawCircle(radius, radius, radius - thumbInset, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the lift of a touch toggles. Returning true for every event, including the down,
        // keeps the rest of the gesture's events coming to this view.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            boolean newSwitchStatus = !switchStatus;
            // The view is flipped and redrawn before the controller is notified, and no controller
            // call happens when listener is null.
            setSwitchStatus(newSwitchStatus);
            if (null != listener) {
                ControllerBinding binding = (ControllerBinding) listener;
                if (newSwitchStatus) {
                    Log.i("FAFA", "+++++++1");
                    binding.controller.page.clearSelection();
                    OnSwitchChangedListener stateListener = binding.controller.listener;
                    if (stateListener != null) {
                        // Switching on passes no note, with TRUE as the second argument.
                        stateListener.onSwitchChanged(null, Boolean.TRUE, Boolean.FALSE, 0);
                    }
                } else {
                    Log.i("FAFA", "+++++++2");
                    TunerViewController controller = binding.controller;
                    OnSwitchChangedListener stateListener = controller.listener;
                    if (stateListener != null) {
                        // keys must hold at least one entry here. The first note is reported to
                        // the listener and then selected below.
                        NoteItem firstNote = controller.keys.get(0);
                        stateListener.onSwitchChanged(firstNote, Boolean.FALSE, Boolean.FALSE, 0);
                    }
                    // switching off locks the tuner to the first note
                    controller.page.selectToneByName(controller.keys.get(0));
                }
            }
        }
        return true;
    }
}
