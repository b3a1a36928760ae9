/*
 * Receives a status code and, with some codes, per-string hit flags (null otherwise).
 */
package com.bralatro.uniplugin.testview.analyzer.callback;

import java.util.List;

public interface VoiceRecognizeCallBack {
    
    void recognizeFinish(int code, List<Integer> result);
}
