package com.bralatro.plugin.tuner.fft.confusion;

/**
 * Marker interface with no methods for what a SwitchButtonView reports its changes to.
 */
public interface SwitchTarget {
}
