/*
 * Runs the recognizer alone on a four-string C against the test microphone and records each status
 * code it reports, plus the per-string result when one comes. Mic.play blocks until each frame is
 * handled, so the list is complete before stop.
 */
package com.bralatro.uniplugin.testview.analyzer.impl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.bralatro.uniplugin.testview.Mic;
import com.bralatro.uniplugin.testview.tool.ChordRecTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InstrumentVoiceAnalyzerTest {

    @Test
    public void statusCodesRunFromSilenceThroughMissedStringsToHitAndCooldown() throws Exception {
        // The grant and Mic come before the analyzer is built and started, so it gets the recorder
        // Mic feeds.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Mic mic = Mic.install();
        // The listener is called from the recognizer's thread, so the list is synchronized.
        List<String> codes = Collections.synchronizedList(new ArrayList<>());
        InstrumentVoiceAnalyzer analyzer = new InstrumentVoiceAnalyzer();
        analyzer.listener((code, result) -> codes.add(code + (result == null ? "" : result.toString())));
        analyzer.refreshRecognizeChordData(ChordRecTool.parseChordData("{define: C frets 0 0 0 3 fingers 0 0 0 3}").chordArr);
        analyzer.start();

        mic.play(2);
        mic.notes = new double[]{392.00, 261.63, 329.63};
        mic.play(1);
        mic.notes = new double[]{392.00, 261.63, 329.63, 523.25};
        // Seven frames of the whole chord: one hit, then six cooldown frames while it still
        // sounds.
        mic.play(7);
        analyzer.stop();

        // silence has no pitch; C5 missing on string one; the whole chord; then six cooldown
        // frames, the third of them asking for the next chord
        assertEquals(Arrays.asList("0", "0", "1[1, 1, 1, 0]", "2[1, 1, 1, 1]", "3", "3", "3", "4", "3", "3"), codes);
    }
}
