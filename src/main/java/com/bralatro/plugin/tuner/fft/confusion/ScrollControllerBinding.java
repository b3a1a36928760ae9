package com.bralatro.plugin.tuner.fft.confusion;

/**
 * Exposes a TunerController2 as a ScrollTarget; the reference is fixed at construction.
 */
public class ScrollControllerBinding implements ScrollTarget {
    public final TunerController2 controller;
    public ScrollControllerBinding(TunerController2 controller) {
        this.controller = controller;
    }
}
