/*
 * Tests how chord definitions are parsed into per-string models, lowest string first, with
 * pitches, bands, start fret and played-string count, and how the next random chord is drawn.
 */
package com.bralatro.uniplugin.testview.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChordRecToolTest {

    /**
     * Renders each string as index:fret/finger, or index:x when it is not played.
     */
    private static String strings(ChordDataModel chord) {
        StringBuilder s = new StringBuilder();
        for (ChordSingleModel m : chord.chordArr) {
            s.append(m.stingIndex).append(m.needPlay ? ":" + m.fret + "/" + m.fingersNum : ":x").append(' ');
        }
        return s.toString().trim();
    }

    @Test
    public void parsesSixAndFourStringChordsLowestStringFirst() {
        ChordDataModel guitar = ChordRecTool.parseChordData("{define: C frets x 3 2 0 1 0 fingers 0 3 2 0 1 0}");
        assertEquals("C", guitar.name);
        assertEquals("6:x 5:3/3 4:2/2 3:0/0 2:1/1 1:0/0", strings(guitar));
        // Five strings played; the x string is not counted.
        assertEquals(5, guitar.needPlayNum);
        assertEquals(130.81, guitar.chordArr.get(1).frequencry, 0.01); // A string, fret 3: C3
        // The open A string is 110 Hz; three frets up, 110 × 2^(3/12) ≈ 130.81.
        assertEquals(110.0, guitar.chordArr.get(1).emptyFrequercy, 1e-9);

        ChordDataModel ukulele = ChordRecTool.parseChordData("{define: C frets 0 0 0 3 fingers 0 0 0 3}");
        assertEquals("4:0/0 3:0/0 2:0/0 1:3/3", strings(ukulele));
        assertEquals(392.00, ukulele.chordArr.get(0).frequencry, 0.01); // re-entrant G4
        assertEquals(523.25, ukulele.chordArr.get(3).frequencry, 0.01); // A string, fret 3: C5

        // never fewer than two strings to play
        assertEquals(2, ChordRecTool.parseChordData("{define: E frets x x x x x 0 fingers 0 0 0 0 0 0}").needPlayNum);
    }

    @Test
    public void bandRunsHalfwayToTheNeighbouringSemitones() {
        ChordSingleModel a4 = ChordRecTool.parseChordData("{define: Am frets 2 0 0 0 fingers 2 0 0 0}").chordArr.get(3);
        assertEquals(440.0, a4.frequencry, 1e-9);
        // The band edges lie halfway in Hz to the neighbouring semitones: (440 + 415.30) / 2 =
        // 427.65 and (440 + 466.16) / 2 = 453.08.
        assertEquals(427.65, a4.lowFrequencry, 0.01);
        assertEquals(453.08, a4.highFrequencry, 0.01);
        // a ukulele pitch equal to an open string is not told apart from it
        assertFalse(ChordRecTool.judgeEmptyUkeleleFre(1, 4));
        assertTrue(ChordRecTool.judgeEmptyUkeleleFre(3, 3));
    }

    @Test
    public void startFretShowsFourFretsEndingAtTheHighest() {
        // B's highest fret is 4, so the four shown frets are 1 to 4; D's is 7, so 4 to 7.
        assertEquals(1, ChordRecTool.parseChordData("{define: B frets x 2 4 4 4 2 fingers 0 1 2 3 4 1}").startFret);
        assertEquals(4, ChordRecTool.parseChordData("{define: D frets x 5 7 7 7 5 fingers 0 1 2 3 4 1}").startFret);
    }

    @Test
    public void randomChordNeverRepeatsThePreviousOne() {
        // Three distinct models with no data, so only identity tells them apart.
        List<ChordDataModel> chords = Arrays.asList(new ChordDataModel(), new ChordDataModel(), new ChordDataModel());
        ChordDataModel last = null;
        for (int i = 0; i < 200; i++) {
            ChordDataModel next = ChordRecTool.getRandomChord(chords, last);
            assertNotSame(last, next);
            last = next;
        }
        ChordDataModel only = chords.get(0);
        // With a single chord the draw returns it even though it was the previous one.
        assertSame(only, ChordRecTool.getRandomChord(Arrays.asList(only), only));
    }
}
