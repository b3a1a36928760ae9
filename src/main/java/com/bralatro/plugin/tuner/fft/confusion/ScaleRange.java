package com.bralatro.plugin.tuner.fft.confusion;

public class ScaleRange {
    public double scale;
    public int minY, maxY;

    /**
     * Scale and both bounds start at zero.
     */
    public ScaleRange() {
        scale = 0.0f;
        minY = 0;
        maxY = 0;
    }
}
