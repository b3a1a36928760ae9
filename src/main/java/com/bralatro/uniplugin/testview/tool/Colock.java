/*
 * Drives a ringing clock: a looping countdown sound plus a view swinging ±20 degrees about its
 * right edge, with a one-shot sound for the end. clockAnimationStatus is 0 before starting, 1
 * running, 2 paused. configClock must run first; stopPlayVoice frees both players and returns to
 * 0.
 */
package com.bralatro.uniplugin.testview.tool;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;

import com.bralatro.uniplugin.testview.R;

public class Colock {

    int clockAnimationStatus = 0;
    MediaPlayer mediaPlayer;
    MediaPlayer overMediaPlayer;
    Context context;
    private View baseView;

    private ObjectAnimator swingAnimator;

    public void configClock(View baseView, Context context) {
        this.baseView = baseView;
        // 创建 MediaPlayer 实例
        mediaPlayer = MediaPlayer.create(context, R.raw.countdown);
        overMediaPlayer = MediaPlayer.create(context, R.raw.over);
    }

    public void start() {
        // A clock whose sound stopPlayVoice has freed stays still.
        if (clockAnimationStatus == 1 || mediaPlayer == null) {
            return;
        }
        // From 0 the sound is set up and played from the start; from 2 it continues where pause
        // left it.
        if (clockAnimationStatus == 0) {
            clockAnimationStatus = 1;
            shakeAnima();
            playVoice();
        } else if (clockAnimationStatus == 2) {
            clockAnimationStatus = 1;
            // A new animator is built each time, so the swing restarts at -20 degrees.
            shakeAnima();
            mediaPlayer.start();
        }
    }

    public void pause() {

        // In state 0 pausing does nothing.
        if (clockAnimationStatus == 2) {
            return;
        } else if (clockAnimationStatus == 1) {
            clockAnimationStatus = 2;
            mediaPlayer.pause();
            stopShakeAnima();
        }
    }

    private void playVoice() {
        // 设置音量（可选）
        mediaPlayer.setVolume(0.5f, 0.5f); // 左声道和右声道的音量，取值范围为 0 到 1
        // 设置循环播放
        mediaPlayer.setLooping(true);
        // 开始播放音频
        mediaPlayer.start();
    }

    public void stopPlayVoice(){
        if (mediaPlayer != null) {
            // 停止
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            // 释放
            mediaPlayer.release();
            // The null field is what makes a later start return early.
            mediaPlayer = null;
        }
        if (overMediaPlayer != null) {
            overMediaPlayer.release();
            overMediaPlayer = null;
        }
        // The swing stops with the sound, and the clock counts as never started.
        stopShakeAnima();
        clockAnimationStatus = 0;
    }

    private void shakeAnima() {
        // 设置旋转中心为View右侧中点
        View imageView = baseView.findViewById(R.id.shake_clock);
        // Uses the current size, so before layout both are 0 and the view turns about its top-left
        // corner.
        imageView.setPivotX(imageView.getWidth());
        imageView.setPivotY(imageView.getHeight()/2.0f);

        // 创建动画
        ObjectAnimator animator = ObjectAnimator.ofFloat(imageView, "rotation", -20f, 20f);
        animator.setDuration(250);  // 单次摆动的持续时间，单位为毫秒
        animator.setRepeatCount(ObjectAnimator.INFINITE);  // 设置重复次数为无限循环
        // Each repeat swings back, giving a full back-and-forth every 500 ms.
        animator.setRepeatMode(ObjectAnimator.REVERSE);
        // 启动动画
        animator.start();
        swingAnimator = animator;
    }

    private void stopShakeAnima(){
        if(swingAnimator != null){
            swingAnimator.cancel();
            // 重置位置
            View imageView = baseView.findViewById(R.id.shake_clock);
            // Cancel leaves the view tilted, so it is set upright.
            imageView.setRotation(0f);
        }
    }

    /**
     * overMediaPlayer is null before configClock and after stopPlayVoice.
     */
    public void voicePlayOver(){
        // 设置音量（可选）
        overMediaPlayer.setVolume(0.5f, 0.5f); // 左声道和右声道的音量，取值范围为 0 到 1
        // 设置循环播放
        overMediaPlayer.setLooping(false);
        // 开始播放音频
        overMediaPlayer.start();
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            stopPlayVoice();
        } finally {
            super.finalize();
        }
    }
}
