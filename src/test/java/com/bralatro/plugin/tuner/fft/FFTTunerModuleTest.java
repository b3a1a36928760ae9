/*
 * Tests FFTTunerModule end to end on Robolectric's audio recorder shadow, whose source setUp fills
 * with a synthetic plucked string; the test thread controls its frequency, loudness and noise. The
 * module reads on its own thread and sends readings through the page callback into the
 * synchronized readings list. play sets a frequency and polls that list for the first new match.
 * tearDown stops the loop, waits for the recorder to stop and releases unless a test already did.
 */
package com.bralatro.plugin.tuner.fft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.media.AudioRecord;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class FFTTunerModuleTest {
    private static final List<String> GUITAR = Arrays.asList("E2", "A2", "D3", "G3", "B3", "E4");
    private final List<Map<String, Object>> readings = Collections.synchronizedList(new ArrayList<>());
    private volatile double freq; // what the microphone hears; 0 is silence
    /**
     * The volatile fields here are set on the test thread and read on the module's reading thread;
     * record is captured when the module creates its recorder.
     */
    private volatile AudioRecord record;
    private volatile boolean paced; // each read takes as long as a real one would
    private volatile double gain = 1, fade = 1, noise; // loudness, its change per read, hiss against it
    /**
     * Seeded, so the hiss is the same sequence on every run.
     */
    private final Random hiss = new Random(1);
    /**
     * Carried across reads, so the wave stays continuous when a new buffer starts or the frequency
     * changes.
     */
    private double phase;
    private FFTTunerModule module;

    /** The page's callback: invoke is one-shot, invokeAndKeepAlive delivers every time. */
    private final UniJSCallback page = new UniJSCallback() {
        boolean spent;

        @Override
        public void invoke(Object data) {
            if (!spent) invokeAndKeepAlive(data);
            spent = true;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void invokeAndKeepAlive(Object data) {
            readings.add(new HashMap<>((Map<String, Object>) data)); // the module reuses its map
        }
    };

    @Before
    public void setUp() {
        // A plucked string: fundamental plus two harmonics, one frequency per read.
        ShadowAudioRecord.setSourceProvider(r -> {
            record = r;
            return new ShadowAudioRecord.AudioRecordSource() {
                @Override
                public int readInFloatArray(float[] buf, int off, int size, boolean blocking) {
                    double f = freq;
                    double g = gain;
                    // Each read uses the current gain and then multiplies it by fade: gain 0.8
                    // with fade 0.9 is about 0.34 by the ninth read.
                    gain = g * fade;
                    // Paced reads sleep for the samples' real duration at 44100 per second: 4096
                    // samples take about 92.9 ms.
                    if (paced) LockSupport.parkNanos(size * 1_000_000_000L / 44100);
                    for (int i = 0; i < size; i++, phase += 2 * Math.PI * f / 44100) {
                        // Harmonics at 0.4, 0.2 and 0.1, with the noise term inside the gain
                        // product, so the hiss fades with the note and the signal-to-noise ratio
                        // stays fixed; f of 0 gives exact silence.
                        buf[off + i] = f == 0 ? 0 : (float) (g * (0.4 * Math.sin(phase)
                                + 0.2 * Math.sin(2 * phase) + 0.1 * Math.sin(3 * phase) + noise * hiss.nextGaussian()));
                    }
                    return size;
                }
            };
        });
        module = new FFTTunerModule();
        module.mUniSDKInstance = new UniSDKInstance(Robolectric.buildActivity(Activity.class).setup().get());
        module.initTunner();
    }

    @After
    public void tearDown() throws Exception {
        module.stop();
        awaitStopped();
        // A null record means no recorder was made; one no longer initialized has been released
        // already, as in the tests that call release themselves, so release runs only when there
        // is still something to free.
        if (record == null || record.getState() == AudioRecord.STATE_INITIALIZED) module.release();
    }

    private void awaitStopped() throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // Polls every 5 ms for up to 10 s; no recorder means nothing to wait for.
        while (record != null && record.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED) {
            assertTrue("loop still recording", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    /** release() frees the recorder on the engine's thread, once the loop has let it go. */
    private void awaitReleased() throws Exception {
        // Up to 1000 polls of 5 ms, about 5 s, before the assertion below fails; record must be
        // set by then.
        for (int i = 0; i < 1000 && record.getState() != AudioRecord.STATE_UNINITIALIZED; i++) {
            Thread.sleep(5);
        }
        assertEquals(AudioRecord.STATE_UNINITIALIZED, record.getState());
    }

    /** Plays f Hz and returns the first later reading that matches. */
    private Map<String, Object> play(double f, Predicate<Map<String, Object>> match) throws Exception {
        // The index is taken before the frequency changes, so readings already in the list are
        // never matched.
        int i = readings.size();
        freq = f;
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            if (i < readings.size()) {
                Map<String, Object> r = readings.get(i++);
                if (match.test(r)) return r;
            } else {
                assertTrue("no matching reading for " + f + " Hz", System.currentTimeMillis() < end);
                Thread.sleep(5);
            }
        }
    }

    /**
     * Uses value.equals, so the boxed type matters: 0 matches an Integer reading, 1.0 only a
     * Double one.
     */
    private static Predicate<Map<String, Object>> is(String key, Object value) {
        return m -> value.equals(m.get(key));
    }

    @Test
    public void startStreamsReadingsFromMicrophone() throws Exception {
        module.configPitch(GUITAR);
        module.configType(0, "");
        module.start(page);

        Map<String, Object> r = play(0, is("centerPointBack", 0));
        assertEquals(new HashSet<>(Arrays.asList("centerPointBack", "tipsIndex", "progress", "toneName",
                "showFre", "playVoice")), r.keySet());
        assertEquals("", r.get("toneName"));
        assertEquals(0.0, r.get("progress"));

        // 110 Hz is A2 in tune, so progress reaches 1.0 and the reading is expected to carry a
        // playVoice of 1.
        r = play(110, is("progress", 1.0));
        assertEquals("A2", r.get("toneName"));
        assertEquals(0, (double) r.get("showFre"), 5);
        assertEquals(1, r.get("playVoice"));
        assertEquals(1, r.get("centerPointBack"));

        // 2^(30/1200) is about 1.0175, so 111.92 Hz is 30 cents sharp of A2 and 108.11 Hz is 30
        // cents flat; each must be read within 5 cents.
        r = play(110 * Math.pow(2, 30 / 1200.0), is("tipsIndex", 3));
        assertEquals("A2", r.get("toneName"));
        assertEquals(30, (double) r.get("showFre"), 5);
        r = play(110 / Math.pow(2, 30 / 1200.0), is("tipsIndex", 2));
        assertEquals(-30, (double) r.get("showFre"), 5);

        module.stop();
        awaitStopped();
        int n = readings.size();
        Thread.sleep(300);
        assertEquals(n, readings.size());
        module.release();
        awaitReleased();
    }

    @Test
    public void typeOnePinsTargetMadeWithA4SetBefore() throws Exception {
        module.configStandardA4(442);
        module.configPitch(GUITAR);
        module.configType(1, "D3");
        module.start(page);
        // A2 at A4 = 442 is 500 cents below D3 at A4 = 442 (492 below D3 at 440).
        Map<String, Object> r = play(442 / 4.0, is("toneName", "D3"));
        assertTrue(readings.indexOf(r) >= 7);
        assertEquals(2, r.get("tipsIndex"));
        assertEquals(-500, (double) r.get("showFre"), 5);
    }

    @Test
    public void otherAnalysisModesReadTheTone() throws Exception {
        for (int mode : new int[] {1, 2}) {
            // A module and recorder source are built afresh for each mode; the first tearDown
            // stops the one from the JUnit setUp.
            tearDown(); // a fresh module per mode
            setUp();
            module.configPitch(GUITAR);
            module.configType(0, "");
            module.tunningInstrumentModel(mode);
            module.start(page);
            Map<String, Object> r = play(110, is("toneName", "A2"));
            assertEquals("mode " + mode, 0, (double) r.get("showFre"), 10);
        }
    }

    @Test
    public void stopThenReleaseWhileATonePlaysThrowsNowhere() throws Exception {
        List<Throwable> uncaught = Collections.synchronizedList(new ArrayList<>());
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Collects uncaught exceptions from any thread, the module's included; the previous
        // handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> uncaught.add(e));
        try {
            paced = true;
            module.configPitch(GUITAR);
            module.configType(0, "");
            module.start(page);
            play(196, is("toneName", "G3"));
            module.stop();
            module.release();
            awaitReleased();
            Thread.sleep(200);
            assertEquals(Collections.emptyList(), uncaught);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void modeOneFollowsTheToneToTheNextString() throws Exception {
        module.configPitch(GUITAR);
        module.configType(0, "");
        module.tunningInstrumentModel(1);
        module.start(page);
        play(110, is("toneName", "A2"));
        // 146.83 Hz is D3, the next string up; mode 1 has to move to it from A2.
        Map<String, Object> r = play(146.83, is("toneName", "D3"));
        assertEquals(0, (double) r.get("showFre"), 10);
    }

    @Test
    public void aFadingNoteWhosePeakJumpsAnOctaveStaysOnItsString() throws Exception {
        module.configPitch(GUITAR);
        module.configType(0, "");
        module.start(page);
        play(110, is("progress", 1.0));
        int from = readings.size();
        // The note starts at 0.8 and loses a tenth per read while it jumps an octave to 220 Hz;
        // all eight readings after from must still say A2.
        gain = 0.8;
        fade = 0.9;
        play(220, r -> readings.indexOf(r) >= from + 8);
        // a copy, as readings go on arriving while it is checked
        for (Map<String, Object> r : new ArrayList<>(readings.subList(from, from + 8))) {
            assertEquals("A2", r.get("toneName"));
        }
    }

    @Test
    public void anUnclearFadingNoteOnTheNextStringIsRead() throws Exception {
        module.configPitch(GUITAR);
        module.configType(0, "");
        module.start(page);
        play(110, is("progress", 1.0));
        // At fade 0.97 the note halves in about 23 reads, and the 0.1 hiss stays at a fixed ratio
        // to it.
        gain = 0.9;
        fade = 0.97;
        noise = 0.1; // Yin is sure of the pitch to about 0.9 only
        Map<String, Object> r = play(146.83, is("toneName", "D3"));
        assertEquals(0, (double) r.get("showFre"), 10);
    }

    @Test
    public void fiveToneToShowNameGivesDegrees() {
        module.configPitch(Arrays.asList("C4", "D4", "E4", "G4", "A4"));
        assertEquals(Arrays.asList(0, 1, 2, 3, 4), module.fiveToneToShowName("C"));
    }
}
