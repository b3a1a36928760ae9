package com.bralatro.plugin.tuner.fft.confusion;

/**
 * Exposes a TunerViewController as a ScrollTarget; the reference is fixed at construction.
 */
public class ScrollControllerBinding implements ScrollTarget {
    public final TunerViewController controller;
    public ScrollControllerBinding(TunerViewController controller) {
        this.controller = controller;
    }
}
