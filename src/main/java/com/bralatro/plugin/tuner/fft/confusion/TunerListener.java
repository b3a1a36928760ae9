/*
 * Marker interface with no methods, which TunerView.ControllerListener implements.
 */
package com.bralatro.plugin.tuner.fft.confusion;

public interface TunerListener {
}
