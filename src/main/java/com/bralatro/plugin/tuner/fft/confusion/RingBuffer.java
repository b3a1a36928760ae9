/*
 * Fixed ten-slot circular buffer of doubles, prefilled with zeros. addSample overwrites the slot
 * at writeIndex and advances it, wrapping from 9 to 0, so the oldest sample is replaced.
 */
package com.bralatro.plugin.tuner.fft.confusion;

import java.util.ArrayList;

public class RingBuffer {
    public ArrayList<Double> samples;
    public double lastValue;
    public int writeIndex;

    public RingBuffer() {
        samples = new ArrayList<Double>();
        writeIndex = 0;
        for (int i = 0; i < 10; i++) {
            samples.add(Double.valueOf(0.0));
        }
    }

    public void addSample(double sample) {
        samples.set(writeIndex, sample);
        writeIndex = (writeIndex + 1) % 10;
    }
}
