/*
 * Declares one no-argument start method for implementers to provide.
 */
package com.bralatro.plugin.tuner.fft.confusion;

public interface TunerAnalyzer {
    void start();
}
