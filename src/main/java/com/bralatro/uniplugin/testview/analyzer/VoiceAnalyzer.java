/*
 * A chord recognizer: give it chord data and a listener, start and stop listening, then release
 * its resources.
 */
package com.bralatro.uniplugin.testview.analyzer;

import com.bralatro.uniplugin.testview.analyzer.callback.VoiceRecognizeCallBack;
import com.bralatro.uniplugin.testview.tool.ChordSingleModel;

import java.util.List;

public interface VoiceAnalyzer {
    
    void start();

    void stop();

    void refreshRecognizeChordData(List<ChordSingleModel> chordData);

    void listener(VoiceRecognizeCallBack callback);

    void release();
}
