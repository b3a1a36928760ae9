package com.bralatro.plugin.tuner.fft.confusion;

public class TrackingState {
    public double lastFrequency;
    public int silentCount, inTuneCount;

    /**
     * The last frequency and both counts start at zero.
     */
    public TrackingState() {
        lastFrequency = 0.0f;
        silentCount = 0;
        inTuneCount = 0;
    }
}
