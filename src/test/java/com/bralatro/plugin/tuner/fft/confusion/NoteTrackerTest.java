/*
 * Unit tests for NoteTracker. Each onPitch reading updates the tracker's shared ToneInfo, and the
 * assertions read its nearest tone, its hint index (1 in tune, 2 flat, 3 sharp), its progress
 * toward three in-tune readings and its cents offset. The tests also cover pinning a target with
 * setMode, negative readings, and readings outside the range of the configured notes.
 */
package com.bralatro.plugin.tuner.fft.confusion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class NoteTrackerTest {
    private final NoteTracker tracker = new NoteTracker();
    /**
     * The tracker's own ToneInfo, updated in place after every reading.
     */
    private final ToneInfo info = tracker.toneInfo;

    private void assertReading(String tone, int hint, double progress, double cents) {
        assertEquals(tone, info.toneName);
        assertEquals(hint, info.tipsIndex);
        assertEquals(progress, info.progress, 1e-9);
        assertEquals(cents, info.centsOffset, 0.1);
    }

    @Test
    public void nearestNoteHintsAndInTuneCount() {
        tracker.setNoteNames(Arrays.asList("E2", "A2", "D3", "G3", "B3", "E4"));
        tracker.onPitch(110);
        // 110 Hz is exactly A2; each in-tune reading adds a third to progress.
        assertReading("A2", 1, 1 / 3.0, 0);
        tracker.onPitch(110);
        assertReading("A2", 1, 2 / 3.0, 0);
        assertFalse(info.isTuned);
        tracker.onPitch(110);
        assertReading("A2", 1, 1, 0);
        assertTrue(info.isTuned);
        tracker.onPitch(110);
        assertFalse(info.isTuned); // confirmed once per new note

        tracker.onPitch(112);
        assertReading("A2", 3, 0, 31.2); // sharp; count 2 shows as 2 / 3 = 0
        tracker.onPitch(108);
        assertReading("A2", 2, 0, -31.8);

        tracker.onPitch(140); // a jump over 12 Hz is not shown
        assertFalse(info.isActive);
        assertReading("A2", 1, 0, -31.8);
        tracker.onPitch(140);
        // The repeated 140 Hz is accepted: the nearest tone is D3, about 146.8 Hz, so the reading
        // is 82.5 cents flat.
        assertReading("D3", 2, 0, -82.5);
    }

    @Test
    public void pinnedTargetDropsSevenReadings() {
        tracker.setNoteNames(Arrays.asList("E2", "A2", "D3", "G3", "B3", "E4"));
        tracker.setMode(1, "D3");
        // In mode 1 the first seven readings stay active but show no tone.
        for (int i = 0; i < 7; i++) {
            tracker.onPitch(110);
            assertTrue(info.isActive);
            assertReading("", 1, 0, 0);
        }
        tracker.onPitch(110);
        // Then 110 Hz is measured against D3: five semitones flat, which is -500 cents.
        assertReading("D3", 2, 0, -500);

        tracker.setMode(0, "");
        tracker.onPitch(110);
        assertEquals("A2", info.toneName);
    }

    @Test
    public void rejectedReadingsKeepTheReference() {
        tracker.setNoteNames(Arrays.asList("E2", "A2", "D3", "G3", "B3", "E4"));
        tracker.onPitch(110);
        // Negative readings mark the tracker inactive but keep 110 as the last frequency, so the
        // next 110 continues the in-tune count.
        tracker.onPitch(-2);
        tracker.onPitch(-2);
        assertFalse(info.isActive);
        assertEquals(110, tracker.trackingState.lastFrequency, 0);
        tracker.onPitch(110);
        assertReading("A2", 1, 2 / 3.0, 0);
    }

    @Test
    public void readingsOutsideRangeCountAsNoPitch() {
        tracker.setNoteNames(Collections.singletonList("A4")); // about 261.6 to 666.9 Hz
        tracker.onPitch(700);
        tracker.onPitch(700);
        assertTrue(info.isActive);
        assertEquals("", info.toneName);
        tracker.onPitch(250);
        tracker.onPitch(250);
        assertEquals("", info.toneName);
        tracker.onPitch(265);
        assertReading("A4", 2, 0, 1200 * Math.log(265 / 440.0) / Math.log(2));
    }
}
