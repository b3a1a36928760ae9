package com.bralatro.plugin.tuner.fft.confusion;

public class ToneInfo {
    public  boolean isActive;
    public  int stringIndex;
    public  double frequency;
    public  double centsOffset;
    public  String toneName;
    public  boolean isTuned;

    /**
     * Defaults: inactive, stringIndex 1, zero frequency and cents, empty name, untuned.
     */
    public ToneInfo () {
        isActive = false;
        stringIndex = 1;
        frequency  = 0.f;
        toneName = "";
        centsOffset = 0.f;
        isTuned = false;
    }
}
