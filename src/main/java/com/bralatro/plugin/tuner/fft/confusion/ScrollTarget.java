package com.bralatro.plugin.tuner.fft.confusion;

/**
 * Marker interface with no members. ScrollTicker casts any target it receives to
 * ScrollControllerBinding.
 */
public interface ScrollTarget {
}
