package com.bralatro.plugin.tuner.fft;

import android.util.Log;

import com.bralatro.plugin.tuner.fft.confusion.NoteTracker;
import com.bralatro.plugin.tuner.fft.confusion.NoteUtil;
import com.bralatro.plugin.tuner.fft.confusion.PitchTuner;
import com.bralatro.plugin.tuner.fft.confusion.TunerAnalyzer;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.HashMap;
import java.util.List;
import java.util.function.DoubleConsumer;

/**
 * JS-facing tuner module. initTunner must run first, because every other method reads the
 * analyzers it creates.
 */
public class FFTTunerModule extends UniModule {
  private final String TAG = "FFTTunerModule";
  private List<String> pitchArr;

  /**
   * One map is reused and refilled on each pitch, so every callback receives the same instance.
   */
  private HashMap resultMap = new HashMap();

  private TunerAnalyzer tunerAnalyzer;
  private NoteTracker dataAnalyzer;
  @UniJSMethod(uiThread = false)
  public void release() {
    checkTunerState();
      ((PitchTuner) tunerAnalyzer).release();
      Log.i(TAG,"release done.");
  }

  @UniJSMethod(uiThread = false)
  public void start(final UniJSCallback callback) {
    checkTunerState();
      PitchTuner tuner = (PitchTuner) tunerAnalyzer;
      // Runs for each detected pitch. The tracker updates its reading before the fields are copied
      // out. Booleans go out as 1 or 0, and centerPointBack is 1 when the reading is not centered.
      DoubleConsumer pitchListener = pitch -> {
        dataAnalyzer.onPitch(pitch);
        resultMap.put("centerPointBack", !dataAnalyzer.toneInfo.isActive ? 1 : 0);
        resultMap.put("tipsIndex", dataAnalyzer.toneInfo.stringIndex);
        resultMap.put("progress", dataAnalyzer.toneInfo.frequency);
        resultMap.put("toneName", dataAnalyzer.toneInfo.toneName);
        resultMap.put("showFre", dataAnalyzer.toneInfo.centsOffset);
        resultMap.put("playVoice", dataAnalyzer.toneInfo.isTuned ? 1 : 0);
        // Keeps the JS callback usable for every later pitch instead of only the first.
        callback.invokeAndKeepAlive(resultMap);
      };
      tuner.pitchListener = pitchListener;
      tuner.start();
      Log.i(TAG,"start done.");
  }

  @UniJSMethod(uiThread = false)
  public void stop() {
    checkTunerState();
      ((PitchTuner) tunerAnalyzer).state = 0;
      Log.i(TAG,"stop done.");
  }

  @UniJSMethod(uiThread = false)
  public void tunningInstrumentModel(int model) {
      ((PitchTuner) tunerAnalyzer).mode = model;
  }
  @UniJSMethod(uiThread = false)
  public void configStandardA4(int hz) {
    dataAnalyzer.referencePitch = hz;
  }
  @UniJSMethod(uiThread = false)
  public void initTunner() {
      tunerAnalyzer = new PitchTuner();
      dataAnalyzer = new NoteTracker();
      Log.i(TAG,"init done.");
  }

  /**
   * Throws IllegalStateException before initTunner; only release, start and stop check it.
   */
  private void checkTunerState() {
    if (tunerAnalyzer == null) {
      throw new IllegalStateException("Tuner not initialized.");
    }
  }
  @UniJSMethod(uiThread = false)
  public void configPitch(List<String> pitchArr) {
    this.pitchArr = pitchArr;
    dataAnalyzer.setNoteNames(pitchArr);
  }
  @UniJSMethod(uiThread = false)
  public void configType(int type, String toneName) {
    dataAnalyzer.setMode(type, toneName);
  }
  @UniJSMethod(uiThread = false)
  public List<Integer> fiveToneToShowName(String toneName) {
    // pitchArr stays null until configPitch has run.
    return NoteUtil.intervalIndices(pitchArr, toneName);
  }
}
