/*
 * Runs a pausable countdown of 40 seconds plus any bonus time, reporting the seconds left to a
 * CountDownListerner every 100 ms. start resets all counters and begins a run, pause folds the
 * run's elapsed seconds into a running total and stops the Android timer, and resume starts a
 * fresh timer that counts on from that total.
 */
package com.bralatro.uniplugin.testview.tool;

import android.os.CountDownTimer;

public class CDTimer {

    private CountDownListerner listener;
    private CountDownTimer countDownTimer;

    private double extraTime;
    private double historyGoTime;
    private double nowGoTime;

    public CDTimer(CountDownListerner listener) {
        this.listener = listener;
    }

    private void goTime() {
        long totalTime = 1000000; // 计时器总时长，单位毫秒
        long interval = 100; // 回调间隔，单位毫秒
        cancel(); // a countdown still running stops before the next one is made
        countDownTimer = new CountDownTimer(totalTime, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // 将本轮已经过的毫秒数转换为秒数
                nowGoTime = (totalTime - millisUntilFinished)/1000.0;
                // Example: 10 s used before a pause, then 5 s into the resumed run with one
                // addTime, gives 40 + 5 - 5 - 10 = 30.
                double leftTime = 40 + extraTime - nowGoTime - historyGoTime;
                listener.onCountdownTick(leftTime);
                if(leftTime <= 0){
                    listener.onCountdownFinish();
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // 计时完成时的回调
                listener.onCountdownFinish();
            }
        }.start(); // 启动计时器
    }

    public void addTime(){
        extraTime += 5;
    }

    public void pause(){
        // Zeroing nowGoTime after folding it in keeps a second pause from counting the same
        // seconds twice.
        historyGoTime += nowGoTime;
        nowGoTime = 0;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    public void start() {
        extraTime = 0;
        historyGoTime = 0;
        nowGoTime = 0;
        goTime();
    }

    public void resume(){
        goTime();
    }

    public void cancel(){
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
