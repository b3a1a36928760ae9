package com.bralatro.plugin.tuner.fft.confusion;

/**
 * Pairs a TunerController2 with the SwitchTarget type; the reference is fixed at construction.
 */
public class ControllerBinding implements SwitchTarget {
    public final TunerController2 controller;
    public ControllerBinding(TunerController2 controller) {
        this.controller = controller;
    }
}
