package com.bralatro.plugin.tuner.fft.confusion;

public class ToneInfo {
    public  boolean isActive;
    public  int tipsIndex;
    public  double progress;
    public  double centsOffset;
    public  String toneName;
    public  boolean isTuned;

    /**
     * Defaults: inactive, tipsIndex 1, zero progress and cents, empty name, untuned.
     */
    public ToneInfo () {
        isActive = false;
        tipsIndex = 1;
        progress  = 0.f;
        toneName = "";
        centsOffset = 0.f;
        isTuned = false;
    }
}
