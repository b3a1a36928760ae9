package com.bralatro.uniplugin.testview.tool;

public interface CountDownListerner {

    /**
     * Receives remaining seconds despite the parameter name; the value may reach zero or below.
     */
    void onCountdownTick(double millisUntilFinished);

    void onCountdownFinish();
}
