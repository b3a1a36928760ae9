/*
 * Reacts to a string's switch or tap. It puts the note tracker into automatic or single-tone mode,
 * may play that tone's reference sound through the shared PlayerHolder, and reports the click to
 * the JS side. Sounds come from tuner.voicePaths, which applyConfig fills with raw resource names
 * for modes 0, 100 and 101 and with file paths for other modes, so the playback branch has to
 * match the mode. Playing a sound also sets tuner.delayCounter, which pauses pitch handling in
 * TunerController.
 */
package com.bralatro.plugin.tuner.fft.confusion;

import android.content.Context;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;

public class StringClickListener implements OnSwitchChangedListener {
    public final TunerController tuner;
    public final Context context;

    public StringClickListener(TunerController tuner, Context context) {
        this.tuner = tuner;
        this.context = context;
    }

    @Override
    public void onSwitchChanged(NoteItem string, Boolean isOn, Boolean shouldPlay, int clickType) {
        // Toggle switch state
        if (isOn) {
            // When on, the tracker uses mode 0 with no tone. When off, it uses mode 1 locked to
            // this string's tone.
            tuner.noteTracker.setMode(0, null);
        } else {
            tuner.noteTracker.setMode(1, string.tone);
        }

        // Play sound logic
        if (shouldPlay) {
            // Check if mode is 0, 100, or 101
            if (tuner.mode == 0 || tuner.mode == 100 || tuner.mode == 101) {
                // If no sound is mapped for the tone, nothing plays, but the click event below is
                // still reported.
                if (tuner.voicePaths.get(string.tone) != null) {
                    // The pitch listener drops readings while this is positive and decrements it
                    // once per reading, so the next 20 readings are ignored.
                    tuner.delayCounter = 20;
                    PlayerHolder player = tuner.player;
                    Context ctx = context;

                    String soundResourceName = (String) tuner.voicePaths.get(string.tone);
                    MediaPlayer mediaPlayer = player.mediaPlayer;
                    if (mediaPlayer != null) {
                        // When the name matches currentResource, the existing player is reused and
                        // rewound to the start. Otherwise the old player is stopped, released and
                        // replaced.
                        if (player.currentResource == soundResourceName) {
                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.seekTo(0);
                            } else {
                                mediaPlayer.seekTo(0);
                                mediaPlayer.start();
                            }
                        } else {
                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.stop();
                            }
                            mediaPlayer.release();
                            player.currentResource = soundResourceName;

                            // Get raw resource ID from string name
                            Resources resources = ctx.getResources();
                            // getIdentifier returns 0 for an unknown name. applyConfig only stores
                            // names whose id is nonzero.
                            int rawResId = resources.getIdentifier(soundResourceName, "raw", ctx.getPackageName());

                            player.mediaPlayer = MediaPlayer.create(ctx, rawResId);
                            player.mediaPlayer.setVolume(0.8f, 0.8f);
                            player.mediaPlayer.start();
                        }
                    } else {
                        // On first playback no player exists yet, so one is created for this
                        // resource.
                        player.currentResource = soundResourceName;

                        Resources resources = ctx.getResources();
                        int rawResId = resources.getIdentifier(soundResourceName, "raw", ctx.getPackageName());

                        player.mediaPlayer = MediaPlayer.create(ctx, rawResId);
                        player.mediaPlayer.setVolume(0.8f, 0.8f);
                        player.mediaPlayer.start();
                    }
                }
            } else {
                // Play file from path
                if (tuner.voicePaths.get(string.tone) != null) {
                    tuner.delayCounter = 20;
                    PlayerHolder player = tuner.player;

                    String filePath = (String) tuner.voicePaths.get(string.tone);
                    try {
                        if (player.mediaPlayer != null) {
                            Log.i("FAFA", "点击了播放");
                            // The paths are compared with equals, so the same path rewinds or
                            // resumes the existing prepared player instead of reloading the file.
                            if (filePath.equals(player.currentPath)) {
                                if (player.mediaPlayer.isPlaying()) {
                                    player.mediaPlayer.seekTo(0);
                                } else {
                                    player.mediaPlayer.start();
                                }
                            } else {
                                if (player.mediaPlayer.isPlaying()) {
                                    player.mediaPlayer.stop();
                                }
                                player.mediaPlayer.release();
                                player.currentPath = filePath;
                                // prepare runs synchronously, so start can follow at once.
                                // setDataSource and prepare may throw IOException, which is
                                // handled below.
                                player.mediaPlayer = new MediaPlayer();
                                player.mediaPlayer.setDataSource(filePath);
                                player.mediaPlayer.prepare();
                                player.mediaPlayer.start();
                            }
                        } else {
                            player.currentPath = filePath;
                            player.mediaPlayer = new MediaPlayer();
                            player.mediaPlayer.setDataSource(filePath);
                            player.mediaPlayer.prepare();
                            player.mediaPlayer.start();
                        }
                    } catch (IOException e) {
                        // IOException from setDataSource or prepare is printed, and the unprepared
                        // player is freed, so the next tap builds a new one. The click event below
                        // is still reported.
                        e.printStackTrace();
                        player.mediaPlayer.release();
                        player.mediaPlayer = null;
                    }
                }
            }
        }

        // Report click event
        if (clickType == 0) {
            HashMap map = new HashMap();
            map.put("eventId", "5");
            map.put("des", "首页：点击自动按钮开启");
            tuner.jsCallback.invokeAndKeepAlive(map);
        } else if (clickType == 1) {
            HashMap map = new HashMap();
            map.put("eventId", "4");
            map.put("des", "首页：点击音调试音按钮");
            tuner.jsCallback.invokeAndKeepAlive(map);
        }
    }
}
