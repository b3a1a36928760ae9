package com.bralatro.uniplugin.testview.tool;

import android.content.Context;
import android.media.MediaPlayer;

import com.bralatro.uniplugin.testview.R;

/**
 * Plays the "right" sound once per playVoice call, at half volume and not looping.
 * Once stopPlayVoice has freed it, playVoice plays nothing.
 */
public class PlayVoiceTool {
    MediaPlayer mediaPlayer;
    public PlayVoiceTool(Context context) {
        // 创建 MediaPlayer 实例
        mediaPlayer = MediaPlayer.create(context, R.raw.right);
    }

    public void pause() {
        // Calling playVoice after pause continues from the paused position rather than restarting.
        mediaPlayer.pause();
    }

    public void playVoice() {
        if (mediaPlayer == null) {
            return;
        }
        // 设置音量（可选）
        mediaPlayer.setVolume(0.5f, 0.5f); // 左声道和右声道的音量，取值范围为 0 到 1
        // 设置循环播放
        mediaPlayer.setLooping(false);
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
            mediaPlayer = null;
        }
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
