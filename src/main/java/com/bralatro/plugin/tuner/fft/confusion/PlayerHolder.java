package com.bralatro.plugin.tuner.fft.confusion;

import android.content.Context;
import android.media.MediaPlayer;

import com.bralatro.plugin.tuner.fft.R;

/**
 * The tuner's sounds: a string's reference sound (mediaPlayer, made when one first plays) and the
 * in-tune confirmation (tonePlayer).
 */
public class PlayerHolder {
    public MediaPlayer mediaPlayer;
    public String currentResource;
    public String currentPath;
    public MediaPlayer tonePlayer;

    public PlayerHolder(Context context) {
        tonePlayer = MediaPlayer.create(context, R.raw.success);
    }
}
