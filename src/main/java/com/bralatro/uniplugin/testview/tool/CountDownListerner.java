package com.bralatro.uniplugin.testview.tool;

public interface CountDownListerner {

    /**
     * Receives the seconds left; the value may reach zero or below.
     */
    void onCountdownTick(double secondsLeft);

    void onCountdownFinish();
}
