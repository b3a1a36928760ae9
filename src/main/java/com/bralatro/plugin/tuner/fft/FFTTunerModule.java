/*
 * Exposes a pitch tuner to uni-app JavaScript through methods that run off the UI thread.
 * initTunner must run first, because it creates the PitchTuner and NoteTracker that every other
 * method uses. start hands the tuner a listener that feeds each detected pitch to the NoteTracker
 * and copies its toneInfo into one shared map. It then pushes that map to JavaScript through a
 * callback kept alive across invocations.
 */
package com.bralatro.plugin.tuner.fft;

import android.util.Log;

import com.bralatro.plugin.tuner.fft.confusion.NoteTracker;
import com.bralatro.plugin.tuner.fft.confusion.NoteUtil;
import com.bralatro.plugin.tuner.fft.confusion.PitchTuner;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.HashMap;
import java.util.List;
import java.util.function.DoubleConsumer;

public class FFTTunerModule extends UniModule {
  private final String TAG = "FFTTunerModule";
  private List<String> pitchArr;

  /**
   * One map is reused for every pitch update, so each callback receives the same instance with its
   * six keys overwritten.
   */
  private HashMap resultMap = new HashMap();

  private PitchTuner tunerAnalyzer;
  private NoteTracker noteTracker;
  @UniJSMethod(uiThread = false)
  public void release() {
    checkTunerState();
      tunerAnalyzer.release();
      Log.i(TAG,"release done.");
  }

  @UniJSMethod(uiThread = false)
  public void start(final UniJSCallback callback) {
    checkTunerState();
      DoubleConsumer pitchListener = pitch -> {
        noteTracker.onPitch(pitch);
        // This flag is inverted: it is 1 when the tracker reports the tone inactive and 0 while
        // the tone is active.
        resultMap.put("centerPointBack", !noteTracker.toneInfo.isActive ? 1 : 0);
        resultMap.put("tipsIndex", noteTracker.toneInfo.tipsIndex);
        resultMap.put("progress", noteTracker.toneInfo.progress);
        resultMap.put("toneName", noteTracker.toneInfo.toneName);
        resultMap.put("showFre", noteTracker.toneInfo.centsOffset);
        resultMap.put("playVoice", noteTracker.toneInfo.isTuned ? 1 : 0);
        callback.invokeAndKeepAlive(resultMap);
      };
      // Replaces any listener from an earlier start call, so only the newest callback receives
      // updates.
      tunerAnalyzer.pitchListener = pitchListener;
      tunerAnalyzer.start();
      Log.i(TAG,"start done.");
  }

  @UniJSMethod(uiThread = false)
  public void stop() {
    checkTunerState();
      // Only sets the tuner's state field to 0. Releasing the tuner is the separate release call.
      tunerAnalyzer.state = 0;
      Log.i(TAG,"stop done.");
  }

  @UniJSMethod(uiThread = false)
  public void tunningInstrumentModel(int model) {
      tunerAnalyzer.mode = model;
  }
  @UniJSMethod(uiThread = false)
  public void configStandardA4(int hz) {
    noteTracker.referencePitch = hz;
  }
  @UniJSMethod(uiThread = false)
  public void initTunner() {
      tunerAnalyzer = new PitchTuner();
      noteTracker = new NoteTracker();
      Log.i(TAG,"init done.");
  }

  private void checkTunerState() {
    if (tunerAnalyzer == null) {
      throw new IllegalStateException("Tuner not initialized.");
    }
  }
  @UniJSMethod(uiThread = false)
  public void configPitch(List<String> pitchArr) {
    // Kept so that fiveToneToShowName resolves indices against the same note names the tracker
    // received.
    this.pitchArr = pitchArr;
    noteTracker.setNoteNames(pitchArr);
  }
  @UniJSMethod(uiThread = false)
  public void configType(int type, String toneName) {
    noteTracker.setMode(type, toneName);
  }
  @UniJSMethod(uiThread = false)
  public List<Integer> fiveToneToShowName(String toneName) {
    return NoteUtil.intervalIndices(pitchArr, toneName);
  }
}
