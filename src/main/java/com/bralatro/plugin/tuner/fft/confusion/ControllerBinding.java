package com.bralatro.plugin.tuner.fft.confusion;

/**
 * Pairs a TunerViewController with the SwitchTarget type; the reference is fixed at construction.
 */
public class ControllerBinding implements SwitchTarget {
    public final TunerViewController controller;
    public ControllerBinding(TunerViewController controller) {
        this.controller = controller;
    }
}
