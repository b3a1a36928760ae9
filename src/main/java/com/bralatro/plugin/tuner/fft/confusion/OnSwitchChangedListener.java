/*
 * Callback taking the active NoteItem, two Boolean flags and a gravity int.
 */
package com.bralatro.plugin.tuner.fft.confusion;

public interface OnSwitchChangedListener {
    public void onSwitchChanged(NoteItem active, Boolean on, Boolean ab, int gravity);
}
