package com.bralatro.plugin.tuner.fft.confusion;

/**
 * Pairs a TunerController2 with the TunerMarker type; the reference is fixed at construction.
 */
public class ControllerBinding implements TunerMarker {
    public final TunerController2 controller;
    public ControllerBinding(TunerController2 controller) {
        this.controller = controller;
    }
}
