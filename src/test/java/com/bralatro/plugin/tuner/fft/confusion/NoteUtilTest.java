/*
 * Checks NoteUtil: tone names become MIDI numbers (with sharps and flats, A4 being 69),
 * frequencies are computed from a chosen A4 reference, and each tone gets a scale degree relative
 * to a root name, with tones below the root wrapping to the top indices.
 */
package com.bralatro.plugin.tuner.fft.confusion;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class NoteUtilTest {
    @Test
    public void midiNumberReadsNameAccidentalAndOctave() {
        assertEquals(69, NoteUtil.midiNumber("A4"));
        assertEquals(61, NoteUtil.midiNumber("C#4"));
        assertEquals(58, NoteUtil.midiNumber("Bb3"));
        assertEquals(40, NoteUtil.midiNumber("E2"));
    }

    @Test
    public void noteFrequencyFollowsA4() {
        assertEquals(440, NoteUtil.noteFrequency("A4", 440), 1e-9);
        assertEquals(261.626, NoteUtil.noteFrequency("C4", 440), 1e-3);
        assertEquals(82.407, NoteUtil.noteFrequency("E2", 440), 1e-3);
        assertEquals(221, NoteUtil.noteFrequency("A3", 442), 1e-9);
    }

    @Test
    public void intervalIndicesWrapBelowRoot() {
        // With root G, the tones C D E G A become degrees 2 3 4 0 1.
        assertEquals(Arrays.asList(2, 3, 4, 0, 1),
                NoteUtil.intervalIndices(Arrays.asList("C4", "D4", "E4", "G4", "A4"), "G"));
        assertEquals(Arrays.asList(4, 0), NoteUtil.intervalIndices(Arrays.asList("C4", "C#4"), "C#"));
    }
}
