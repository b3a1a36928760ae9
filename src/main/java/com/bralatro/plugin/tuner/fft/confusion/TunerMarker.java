package com.bralatro.plugin.tuner.fft.confusion;

/**
 * Marker interface with no methods; implementing it only tags a type.
 */
public interface TunerMarker {
}
