/*
 * Ignores the incoming flags and turns the controller's switch off. If the controller's listener
 * is set, it forwards the note with on=false, ab=true and gravity 1.
 */
package com.bralatro.plugin.tuner.fft.confusion;

public class SwitchOffListener  implements OnSwitchChangedListener {
    public final TunerViewController controller;

    @Override
    public void onSwitchChanged(NoteItem active, Boolean on, Boolean ab, int gravity) {
        controller.switchButton.setSwitchStatus(false);
        if (controller.listener!=null){
            controller.listener.onSwitchChanged(active,false,true,1);
        }
    }

    public SwitchOffListener(TunerViewController controller) {
        this.controller = controller;
    }
 }
