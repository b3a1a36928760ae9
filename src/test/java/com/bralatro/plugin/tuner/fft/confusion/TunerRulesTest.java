/*
 * Robolectric tests for the rules beneath the view. They check PitchTuner's spectrum helpers on a
 * synthetic tone and on small hand-made arrays, StringClickListener's event ids and tracker mode,
 * and how TunerController.applyConfig picks pages and engine modes from the type value.
 */
package com.bralatro.plugin.tuner.fft.confusion;

import static org.junit.Assert.*;

import android.app.Activity;

import com.bralatro.plugin.tuner.fft.TunerView;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TunerRulesTest {

    @Test
    public void spectrumHelpersFindTheFundamental() {
        // A 220 Hz tone with weaker harmonics fills the engine's input buffer.
        PitchTuner t = new PitchTuner();
        // a string at 220 Hz with weaker 2nd and 3rd harmonics, as analyzeSpectrum sees it
        for (int i = 0; i < t.buffer.length; i++) {
            double w = 2 * Math.PI * 220 * i / 44100;
            t.buffer[i] = (float) (0.3 * Math.sin(w) + 0.2 * Math.sin(2 * w) + 0.1 * Math.sin(3 * w));
        }
        // Zero-padded to 65536 samples before the full forward transform.
        float[] data = Arrays.copyOf(t.buffer, 65536);
        t.fft.realForwardFull(data);
        float[] mag = t.toMagnitude(data);
        // The magnitude array has a quarter of the padded length.
        assertEquals(16384, mag.length);
        float[] enhanced = PitchTuner.harmonicEnhance(mag);
        int peak = t.argMax(enhanced);
        assertEquals(220, t.interpolatePeak(enhanced, peak), 1.0);

        float[] pair = new float[65536];
        pair[10] = 3;
        pair[11] = 4;
        // Bin k reads the pair at 2k and 2k+1: 3 and 4 give 5, scaled by 1/16384.
        assertEquals(5f / 16384, t.toMagnitude(pair)[5], 1e-9);
        float[] spectrum = new float[40];
        spectrum[10] = 1;
        spectrum[20] = 0.5f;
        spectrum[30] = 0.4f;
        float[] out = PitchTuner.harmonicEnhance(spectrum);
        // Each bin gains its 2nd and 3rd multiples, 1 + 0.5 + 0.4 = 1.9, while the input array is
        // left unchanged.
        assertEquals(1.9f, out[10], 1e-6);
        assertEquals(1f, spectrum[10], 0);
        assertEquals(10, t.argMax(out));
        // Ties go to the first index; an empty array gives 0.
        assertEquals(1, t.argMax(new float[]{2, 5, 5}));
        assertEquals(0, t.argMax(new float[0]));
        // Bins convert to Hz at 1.3458251953125, which is 44100 / 32768; equal neighbours leave
        // the peak on bin 7.
        assertEquals(1.3458251953125 * 7, t.interpolatePeak(new float[]{0, 0, 0, 0, 0, 0, 1, 2, 1}, 7), 1e-9);
        // The expected value matches a parabola through the three points: (1 − 2) / (2 × (1 − 6 +
        // 2)) = 1/6, which moves the peak to bin 1 + 1/6.
        assertEquals(1.3458251953125 * (1 + 1 / 6.0), t.interpolatePeak(new float[]{1, 3, 2}, 1), 1e-9);
        assertEquals(0, t.logEnergy(new float[8]), 0);
        // The expected 2 matches log10 of 6² + 8² = 100; silence gives 0.
        assertEquals(2, t.logEnergy(new float[]{6, 8}), 1e-9);
    }

    @Test
    public void stringClickListenerReportsEventIds() {
        TunerController c = new TunerController();
        List<Map> events = new ArrayList<>();
        c.jsCallback = new UniJSCallback() {
            public void invoke(Object data) { events.add((Map) data); }
            public void invokeAndKeepAlive(Object data) { events.add((Map) data); }
        };
        // A bare controller with no voice paths, so selecting a string plays nothing.
        StringClickListener l = new StringClickListener(c, Robolectric.buildActivity(Activity.class).get());
        NoteItem a = new NoteItem();
        a.tone = "A2";
        // Selecting A2 reports event 4 and pins the tracker to mode 1 at 110 Hz.
        l.onSwitchChanged(a, false, true, 1);
        assertEquals("4", events.get(0).get("eventId"));
        assertEquals("首页：点击音调试音按钮", events.get(0).get("des"));
        assertEquals(1, c.noteTracker.mode);
        assertEquals(110, c.noteTracker.targetFrequency, 1e-9);
        // no reference voice for the tone: nothing plays and readings are not held off
        assertEquals(0, c.delayCounter);
        // Turning automatic on reports event 5 and returns the tracker to mode 0.
        l.onSwitchChanged(null, true, false, 0);
        assertEquals("5", events.get(1).get("eventId"));
        assertEquals("首页：点击自动按钮开启", events.get(1).get("des"));
        assertEquals(0, c.noteTracker.mode);
        // This combination of arguments reports nothing, so the count stays at two events.
        l.onSwitchChanged(a, false, false, 2);
        assertEquals(2, events.size());
    }

    static Map<String, Object> config(Object type, String... notes) {
        Map<String, Object> m = new HashMap<>();
        m.put("type", type);
        m.put("data", new ArrayList<>(Arrays.asList(notes)));
        return m;
    }

    @Test
    public void applyConfigReadsTypeAndReusesPage() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TunerView view = new TunerView(new UniSDKInstance(activity), null, null);
        activity.setContentView(view.getHostView());
        Field f = TunerView.class.getDeclaredField("controller");
        f.setAccessible(true);
        TunerController c = (TunerController) f.get(view);
        PitchTuner engine = c.engine;
        BaseToneLayout six = c.tunerView.page;

        // A Double type of 3.7 selects the violin page and detaches the previous page's root; the
        // engine mode stays 0.
        c.applyConfig(config(3.7, "G3", "D4", "A4", "E5"));
        BaseToneLayout violin = c.tunerView.page;
        assertTrue(violin instanceof ViolinTunerView);
        assertNull(six.rootView.getParent());
        assertEquals(0, engine.mode);
        // The same type given as a String reuses the page and relabels its buttons.
        c.applyConfig(config("3", "A3", "D4", "A4", "E5"));
        assertSame(violin, c.tunerView.page);
        assertEquals("A", violin.leftButtons.get(1).getText().toString());
        // an unknown type keeps the strings, the mode and the page
        c.applyConfig(config(20, "C4"));
        assertEquals(3, c.mode);
        assertEquals(4, c.strings.size());
        assertSame(violin, c.tunerView.page);
        c.applyConfig(config(9, "D4", "A4"));
        // Erhu data puts the engine in mode 2, and type 13 then puts it in mode 1.
        assertEquals(2, engine.mode);
        c.applyConfig(config(13, "E2", "A2", "D3", "G3", "B3", "E4"));
        assertEquals(1, engine.mode);
        // an unreadable type is the six-string guitar
        c.applyConfig(config("guitar", "E2", "A2", "D3", "G3", "B3", "E4"));
        assertTrue(c.tunerView.page instanceof SixStringPage);
        assertEquals(0, engine.mode);
        // Guitar voices map tones to bundled resource names such as guitar_a2.
        assertEquals("guitar_a2", c.voicePaths.get("A2"));
        view.destroy();
    }
}
