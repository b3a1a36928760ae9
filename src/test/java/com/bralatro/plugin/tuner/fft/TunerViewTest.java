/*
 * Robolectric tests that drive the whole tuner through TunerView. open() builds an activity and
 * replaces the microphone with a source that hands out one queued frame per read. It also records
 * every MediaPlayer, every global event name and every JS callback map, and reads the controller
 * out by reflection. Tests then either push synthesized tones through the recorder with mic(),
 * which waits until the engine's thread asks for the next frame, or call the pitch listener
 * directly with hear(). After each step the paused main looper is advanced with idle(), so posted
 * UI work runs before the assertions read hints, cursor position, string flags, pages and
 * playback.
 */
package com.bralatro.plugin.tuner.fft;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.RectF;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralatro.plugin.tuner.fft.confusion.BaseToneLayout;
import com.bralatro.plugin.tuner.fft.confusion.CursorView;
import com.bralatro.plugin.tuner.fft.confusion.GuqinPanel;
import com.bralatro.plugin.tuner.fft.confusion.GuzhengPanel;
import com.bralatro.plugin.tuner.fft.confusion.NoteItem;
import com.bralatro.plugin.tuner.fft.confusion.NoteUtil;
import com.bralatro.plugin.tuner.fft.confusion.PitchTuner;
import com.bralatro.plugin.tuner.fft.confusion.TunerController;
import com.bralatro.plugin.tuner.fft.confusion.TunerViewController;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class TunerViewTest {
    /**
     * Standard six-string tones, low to high; the live-tuning test tunes each in turn and expects
     * the finish event only after the last one.
     */
    static final List<String> GUITAR = Arrays.asList("E2", "A2", "D3", "G3", "B3", "E4");
    /**
     * An all-zero frame of the same 8192-sample length as tone(), used to end a held note and to
     * release a read blocked on the queue.
     */
    static final float[] SILENCE = new float[8192];

    /**
     * Frames waiting for the fake microphone; each put supplies exactly one read.
     */
    final BlockingQueue<float[]> frames = new LinkedBlockingQueue<>();
    /**
     * reads counts calls into the fake source, including one still blocked in poll, while fed
     * counts frames put. Once reads exceeds fed, the engine has come back for a new frame, so
     * every fed frame has been processed: after the first put fed is 1, and the wait ends when the
     * second read begins.
     */
    final AtomicInteger reads = new AtomicInteger();
    int fed;
    final List<Map> events = new ArrayList<>();
    final List<String> globals = new ArrayList<>();
    final List<MediaPlayer> players = new ArrayList<>();
    Activity activity;
    TunerView tuner;
    RelativeLayout root;
    TunerController ctrl;
    TunerViewController ui;

    @Before
    public void open() throws Exception {
        // Every player reports a 60000 ms clip with no preparation delay, so a started voice or
        // success sound stays playing through the short idles of a test.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Kept so playing() can search every player the tuner creates.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(mp));
        // The microphone: each read hands over the next queued frame, so the test paces the engine.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInFloatArray(float[] buf, int off, int size, boolean blocking) {
                // Counted before blocking, so the count rises as soon as the engine asks for a
                // frame.
                reads.incrementAndGet();
                try {
                    // A 10 s poll; if nothing arrives, the buffer is left as it was and the read
                    // still reports the full size.
                    float[] f = frames.poll(10, TimeUnit.SECONDS);
                    // Copies size samples, so a request larger than the 8192-sample frames would
                    // throw.
                    if (f != null) System.arraycopy(f, 0, buf, off, size);
                } catch (InterruptedException ignored) {
                }
                return size;
            }
        });
        // setup() takes the activity through create, start and resume, so the host view can be
        // attached and laid out.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UniSDKInstance instance = new UniSDKInstance(activity);
        // Only event names are kept; the finish check compares this list.
        instance.setGlobalEventListener((name, params) -> globals.add(name));
        tuner = new TunerView(instance, null, null);
        root = tuner.getHostView();
        activity.setContentView(root);
        // Both callback paths add to events, so eventId checks work whichever path the tuner uses.
        tuner.uniToNativeEventBlock(new UniJSCallback() {
            public void invoke(Object data) { events.add((Map) data); }
            public void invokeAndKeepAlive(Object data) { events.add((Map) data); }
        });
        // Reflection reads the view's controller field, so tests can inspect the engine, strings
        // and tracker directly.
        Field f = TunerView.class.getDeclaredField("controller");
        f.setAccessible(true);
        ctrl = (TunerController) f.get(tuner);
        ui = ctrl.tunerView;
        // Advances the paused main looper so that work posted while the view was built runs before
        // a test starts.
        idle(100);
    }

    @After
    public void close() throws Exception {
        PitchTuner engine = ctrl.engine;
        // A test that already called destroy leaves the executor shut down, so teardown is
        // skipped.
        if (engine.executor.isShutdown()) return;
        // The engine may have a read blocked on the queue; stopMic lets it finish before destroy.
        if (engine.recorder != null) stopMic();
        tuner.destroy();
    }

    /** stopAnalyze, then one more frame lets the engine's loop end and stop the recorder. */
    void stopMic() throws InterruptedException {
        PitchTuner engine = ctrl.engine;
        tuner.stopAnalyze();
        // The engine's read is blocked in poll, so this frame is what lets it return and see the
        // stop.
        frames.put(SILENCE);
        // Keeps fed in step with reads so that a later mic() call still waits for the right read.
        fed++;
        await(() -> engine.recorder.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED);
    }

    void idle(long ms) {
        // Moves the main looper's clock forward by ms and runs every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void await(BooleanSupplier done) throws InterruptedException {
        // A wall-clock deadline of 10 s, polled every 2 ms, because the engine runs on its own
        // thread rather than on the looper.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(2);
        }
    }

    /** A plucked string: fundamental with its second and third harmonics. */
    static float[] tone(double hz) {
        float[] f = new float[8192];
        for (int i = 0; i < f.length; i++) {
            // Phase at sample i for a 44100 Hz sample rate.
            double w = 2 * Math.PI * hz * i / 44100;
            // Amplitudes of 0.3, 0.15 and 0.1 keep the sum within ±0.55.
            f[i] = (float) (0.3 * Math.sin(w) + 0.15 * Math.sin(2 * w) + 0.1 * Math.sin(3 * w));
        }
        return f;
    }

    static double hz(String note, double cents) {
        // Target frequency shifted by cents, at 1200 cents per octave: hz("A2", -35) is 110 ×
        // 2^(-35/1200), about 107.8 Hz.
        return NoteUtil.noteFrequency(note, 440) * Math.pow(2, cents / 1200);
    }

    /** Sends frames through the microphone; returns once the engine has handled them. */
    void mic(float[] frame, int count) throws InterruptedException {
        for (int i = 0; i < count; i++) {
            // The same array is queued count times; the source only copies from it.
            frames.put(frame);
            fed++;
            // Waits until the engine asks for one more frame than was fed, which means this frame
            // has been analysed.
            await(() -> reads.get() > fed);
            // Then lets the main looper run the UI updates the engine posted.
            idle(20);
        }
    }

    /** Hands one reading to the controller's pitch listener, as the engine does. */
    void hear(double hz) {
        // Runs on the test thread and skips the recorder, the FFT and the executor entirely.
        ctrl.engine.pitchListener.accept(hz);
        idle(20);
    }

    static Map<String, Object> config(Object type, String... notes) {
        // type may be an Integer, a String or a Double; data is a mutable list of tone names.
        Map<String, Object> m = new HashMap<>();
        m.put("type", type);
        m.put("data", new ArrayList<>(Arrays.asList(notes)));
        return m;
    }

    BaseToneLayout page() {
        return ui.page;
    }

    NoteItem string(String tone) {
        // Returns the first match, so with repeated tones, such as the twelve-string's two B3s,
        // only the first is found; an unknown tone fails the test.
        for (NoteItem k : ctrl.strings) if (k.tone.equals(tone)) return k;
        throw new AssertionError(tone);
    }

    float centreX() {
        // Cursor x when centred, as the tests expect it: half the root width less 23 dp in pixels.
        // For example, a 320 px root at density 1 gives 137.
        return root.getWidth() / 2f - 23 * activity.getResources().getDisplayMetrics().density;
    }

    String hint() {
        return page().headerText.getText().toString();
    }

    void tapSwitch() {
        long t = SystemClock.uptimeMillis();
        // A down and an up at (5, 5), with no move between them, count as one tap on the switch.
        ui.switchButton.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ui.switchButton.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        // Lets the switch's posted work and the mode change settle.
        idle(20);
    }

    @Test
    public void opensOnSixStringGuitarPage() {
        ViewGroup bottom = root.findViewById(R.id.bottom_view);
        // The chosen page's root is the only child of the bottom container.
        assertEquals(1, bottom.getChildCount());
        assertSame(page().rootView, bottom.getChildAt(0));
        assertEquals("SixStringPage", page().getClass().getSimpleName());
        List<String> labels = new ArrayList<>();
        // Each left label is inserted at the front, so the left list is read back to front before
        // the right one is appended.
        for (TextView b : page().leftButtons) labels.add(0, b.getText().toString());
        for (TextView b : page().rightButtons) labels.add(b.getText().toString());
        assertEquals(Arrays.asList("E", "A", "D", "G", "B", "E"), labels);
        for (NoteItem k : ctrl.strings) assertTrue(k.nameView.isShown() && k.nameView.getWidth() > 0);
        // Resting hint shown before any string is heard.
        assertEquals("请拨动琴弦进行校准", hint());
        assertTrue(page().headerText.isShown());
        assertTrue(ui.gridView.isShown() && ui.gridView.getWidth() > 0);
        // The switch starts on, which means automatic string detection.
        assertTrue(ui.switchButton.isShown() && ui.switchButton.getSwitchStatus());
    }

    @Test
    public void refreshDataShowsEveryInstrumentPage() {
        // Each case maps a type and its tones to the page class expected; a String type such as
        // "1" is read like the number.
        Object[][] cases = {
                {config(0, "E2", "A2", "D3", "G3", "B3", "E4"), "SixStringPage"},
                {config(0, "B1", "E2", "A2", "D3", "G3", "B3", "E4"), "SevenStringPage"},
                {config(0, "E3", "E2", "A3", "A2", "D4", "D3", "G4", "G3", "B3", "B3", "E4", "E4"), "TwelveStringPage"},
                {config("1", "G4", "C4", "E4", "A4"), "UkuleleTunerView"},
                {config(2, "E1", "A1", "D2", "G2"), "BassFourView"},
                {config(2, "B0", "E1", "A1", "D2", "G2"), "BassFiveView"},
                {config(3, "G3", "D4", "A4", "E5"), "ViolinTunerView"},
                {config(4, "D3", "G3", "B3", "E4"), "GuitarFourPanel"},
                {config(5, "G3", "G3", "D4", "D4", "A4", "A4", "E5", "E5"), "MandolinLayout"},
                {config(6, "E4", "E4", "A4"), "BalalaikaTunerView"},
                {config(7, "D3", "G3", "B3", "D4"), "BanjoTunerView"},
                {config(7, "G4", "D3", "G3", "B3", "D4"), "BanjoFiveTunerView"},
                {config(8, "A2", "D3", "E3", "A3"), "PipaTunerView"},
                {config(9, "D4", "A4"), "ErhuTunerView"},
                {config(10, "D2", "E2", "F#2", "A2", "B2", "D3", "E3", "F#3", "A3", "B3", "D4", "E4", "F#4",
                        "A4", "B4", "D5", "E5", "F#5", "A5", "B5", "D6"), "GuzhengPanel"},
                {config(11, "C2", "D2", "F2", "G2", "A2", "C3", "D3"), "GuqinPanel"},
                {config(12, "G2", "D3", "G3", "D4"), "ZhongruanTunerView"},
                {config(13, "E2", "A2", "D3", "G3", "B3", "E4"), "GuitarSixStringLayout"},
                {config(13, "B1", "E2", "A2", "D3", "G3", "B3", "E4"), "GuitarSevenStringLayout"},
                {config(13, "E3", "E2", "A3", "A2", "D4", "D3", "G4", "G3", "B3", "B3", "E4", "E4"), "GuitarTwelveStringLayout"},
        };
        ViewGroup bottom = root.findViewById(R.id.bottom_view);
        for (Object[] c : cases) {
            Map<String, Object> cfg = (Map<String, Object>) c[0];
            tuner.UNI_TO_NATIVE_RefreshData(cfg);
            idle(50);
            String name = (String) c[1];
            assertEquals(name, page().getClass().getSimpleName());
            // Switching pages removes the old root and leaves one child.
            assertEquals(name, 1, bottom.getChildCount());
            assertSame(name, page().rootView, bottom.getChildAt(0));
            List<String> data = (List<String>) cfg.get("data");
            // One NoteItem per tone given, duplicates included.
            assertEquals(name, data.size(), ctrl.strings.size());
            for (NoteItem k : ctrl.strings) {
                // The guzheng and guqin show the name on their own button views; every other page
                // uses nameView.
                View v = page() instanceof GuzhengPanel ? k.stringButton.label
                        : page() instanceof GuqinPanel ? k.noteButton.keyLabel : k.nameView;
                // Labels drop the octave digit, so "F#2" shows as "F#".
                assertEquals(name, k.tone.replaceAll("[0-9]", ""), ((TextView) v).getText().toString());
                // Guzheng buttons stay hidden until its scale intro runs, so only their text is
                // checked there.
                if (!(page() instanceof GuzhengPanel)) assertTrue(name + k.tone, v.isShown() && v.getWidth() > 0);
            }
            assertTrue(name, page().headerText.isShown());
        }
        // type 0 with subType 1 is the electric guitar page; the same mode again keeps that page
        Map<String, Object> electric = config(0, "E2", "A2", "D3", "G3", "B3", "E4");
        // subType 1 with type 0 selects the electric page, which type 13 then keeps.
        electric.put("subType", 1);
        tuner.UNI_TO_NATIVE_RefreshData(electric);
        BaseToneLayout shown = page();
        assertEquals("GuitarSixStringLayout", shown.getClass().getSimpleName());
        // Type 13 again, with a dropped low string: the page instance is reused and its last left
        // button is relabelled to D.
        tuner.UNI_TO_NATIVE_RefreshData(config(13, "D2", "A2", "D3", "G3", "B3", "E4"));
        assertSame(shown, page());
        assertEquals(1, bottom.getChildCount());
        assertEquals("D", shown.leftButtons.get(5).getText().toString());
        // guqin strings get their degree in the key given by major
        Map<String, Object> guqin = config(11, "C2", "D2", "F2", "G2", "A2", "C3", "D3");
        guqin.put("major", "F");
        tuner.UNI_TO_NATIVE_RefreshData(guqin);
        // In F the degrees run F 0, G 1, A 2, C 3, D 4, so C2 D2 F2 G2 A2 C3 D3 give 3 4 0 1 2 3
        // 4.
        int[] degrees = {3, 4, 0, 1, 2, 3, 4};
        for (int i = 0; i < 7; i++) {
            NoteItem k = ctrl.strings.get(i);
            assertEquals(degrees[i], k.degree);
            // Each cursor icon comes from the drawable named five_tone_b_ followed by its degree.
            assertEquals(activity.getResources().getIdentifier("five_tone_b_" + degrees[i], "drawable", activity.getPackageName()),
                    shadowOf(k.cursor.icon.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void twelveStringButtonsSitAtTheirDesignPlacesOnAnyScreen() {
        String[] twelve = {"E3", "E2", "A3", "A2", "D4", "D3", "G4", "G3", "B3", "B3", "E4", "E4"};
        // Design heights, in pixels, of the type 0 and type 13 twelve-string pages.
        for (Object[] c : new Object[][]{{0, 1137f}, {13, 1261f}}) {
            tuner.UNI_TO_NATIVE_RefreshData(config(c[0], twelve));
            idle(50);
            for (int i = 0; i < 6; i++) {
                // The centre of place i is 168 × i + 63 design pixels, scaled by parent height
                // over design height. For i = 2 on type 0 that is 399 / 1137 of the parent height,
                // within 2 px.
                TextView b = page().leftButtons.get(i);
                // a button is centred on its place, 42 dp apart plus 12 dp, counted at density 3
                assertEquals((int) ((42 * 3 + 12 * 3) * i + 42 * 3 / 2.0) / (float) c[1] * ((View) b.getParent()).getHeight(),
                        b.getTop() + b.getHeight() / 2f, 2);
            }
        }
    }

    @Test
    public void gridLinesFollowTheLatestMeasure() {
        // The row grid and its sibling at index 1, a vertical-line grid, are checked together.
        View[] grids = {ui.gridView, ((ViewGroup) ui.gridView.getParent()).getChildAt(1)};
        for (View grid : grids) {
            // Measured at 400 px wide and then at 200 px; the paths must reflect only the second
            // measure.
            grid.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(90, View.MeasureSpec.EXACTLY));
            grid.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(90, View.MeasureSpec.EXACTLY));
        }
        RectF bounds = new RectF();
        ui.gridView.gridPath.computeBounds(bounds, true);
        assertEquals(new RectF(0, -10, 200, 90), bounds); // rows 10 apart
        ((com.bralatro.plugin.tuner.fft.view.canvas.GridVerLineView) grids[1]).gridPath.computeBounds(bounds, true);
        // The vertical-line path spans exactly the 200 × 90 view.
        assertEquals(new RectF(0, 0, 200, 90), bounds);
    }

    /** A device that cannot record float samples. */
    @Implements(AudioRecord.class)
    public static class NoFloatRecording {
        @Implementation
        protected static int native_get_min_buff_size(int sampleRate, int channels, int format) {
            return AudioRecord.ERROR_BAD_VALUE;
        }
    }

    @Test
    @Config(shadows = NoFloatRecording.class)
    public void unsupportedRecordingFormatStartsNoRecorder() {
        tuner.tunerInitialization();
        // Initialization reports the unsupported format with a toast, creates no recorder and
        // leaves the engine state at 0.
        assertEquals("录音格式不支持！", ShadowToast.getTextOfLatestToast());
        PitchTuner engine = ctrl.engine;
        assertNull(engine.recorder);
        assertEquals(0, engine.state);
    }

    @Test
    public void liveTuningFromMicrophone() throws Exception {
        CursorView cursor = ui.cursor;
        // The success sound's player, which playing() excludes when it looks for a reference
        // voice.
        MediaPlayer success = ctrl.player.tonePlayer;
        tuner.tunerInitialization();
        // Four frames at 35 cents flat give the tighten hint, a label of -3 and the cursor left of
        // centre.
        mic(tone(hz("A2", -35)), 4);
        assertEquals("请缓慢扭紧旋钮", hint());
        assertEquals("-3", cursor.label.getText().toString());
        assertEquals(View.VISIBLE, cursor.label.getVisibility());
        assertTrue(cursor.rootLayout.getX() < centreX() - 5);
        assertTrue(string("A2").isSelected);
        assertEquals(View.VISIBLE, string("A2").stringCell.rootLayout.getVisibility());
        // 35 cents sharp switches the hint to loosen and the label to +3, with the cursor right of
        // centre.
        mic(tone(hz("A2", 35)), 3);
        assertEquals("请缓慢扭松旋钮", hint());
        assertEquals("+3", cursor.label.getText().toString());
        assertTrue(cursor.rootLayout.getX() > centreX() + 5);
        // No success sound plays while the string is out of tune.
        assertFalse(success.isPlaying());
        // In tune: the check icon shows, A2 is marked tuned and the success sound starts.
        mic(tone(hz("A2", 0)), 4);
        assertEquals(View.VISIBLE, cursor.iconView.getVisibility());
        assertTrue(string("A2").isTuned);
        assertTrue(success.isPlaying());
        // Silence brings back the resting hint, recentres the cursor and deselects the string.
        mic(SILENCE, 3);
        assertEquals("请拨动琴弦进行校准", hint());
        assertEquals(centreX(), cursor.rootLayout.getX(), 1);
        assertFalse(string("A2").isSelected);
        // Each remaining string is tuned at +2 cents, and A2 is skipped because it is already
        // done. Before E4 the recorder is stopped and resumed, so the last string is heard through
        // a restarted recording.
        for (String s : GUITAR) {
            if (s.equals("E4")) {
                stopMic();
                tuner.resume();
            }
            if (s.equals("A2")) continue;
            mic(tone(hz(s, 2)), 6);
            assertTrue(s, string(s).isTuned);
            // The finish event fires only once the sixth string is tuned.
            assertEquals(s.equals("E4") ? 1 : 0, globals.size());
            mic(SILENCE, 3);
        }
        assertEquals(Arrays.asList("NATIVE_TO_UNI_TunerFinish"), globals);
    }

    MediaPlayer playing() {
        // The playing player other than the success sound, that is the reference voice; null when
        // none is playing.
        for (MediaPlayer mp : players) if (mp.isPlaying() && mp != ctrl.player.tonePlayer) return mp;
        return null;
    }

    @Test
    public void stringButtonsAndAutoSwitch() throws Exception {
        // Tapping a string pins it: the switch turns off, the tracker goes to mode 1 targeting A2,
        // the bundled guitar_a2 voice plays and event 4 is sent.
        string("A2").nameView.performClick();
        idle(20);
        for (NoteItem k : ctrl.strings) assertEquals(k.tone, k.tone.equals("A2"), k.isSelected);
        assertFalse(ui.switchButton.getSwitchStatus());
        assertEquals(1, ctrl.noteTracker.mode);
        assertEquals("A2", ctrl.noteTracker.targetNote);
        assertEquals(DataSource.toDataSource("android.resource://" + activity.getPackageName() + "/" + R.raw.guitar_a2),
                shadowOf(playing()).getDataSource());
        assertEquals("4", events.get(0).get("eventId"));
        assertNotNull(events.get(0).get("des"));

        // Back to automatic: no string is selected, the tracker returns to mode 0 and event 5 is
        // sent.
        tapSwitch();
        assertTrue(ui.switchButton.getSwitchStatus());
        for (NoteItem k : ctrl.strings) assertFalse(k.isSelected);
        assertEquals(0, ctrl.noteTracker.mode);
        assertEquals("5", events.get(1).get("eventId"));

        // Leaving automatic again selects the first string, E2.
        tapSwitch();
        assertFalse(ui.switchButton.getSwitchStatus());
        assertTrue(string("E2").isSelected);
        assertEquals("E2", ctrl.noteTracker.targetNote);
        assertEquals(1, ctrl.noteTracker.mode);

        // other instruments play the voice files the page hands in, named by tone
        java.io.File voice = java.io.File.createTempFile("voice", ".mp3");
        voice.deleteOnExit();
        // voices maps a tone name to a file path; clicking C4 plays that file instead of a bundled
        // resource.
        Map<String, Object> uke = config(1, "G4", "C4", "E4", "A4");
        Map<String, String> v = new HashMap<>();
        v.put("name", "C4");
        v.put("fullPath", voice.getPath());
        uke.put("voices", Arrays.asList(v));
        tuner.UNI_TO_NATIVE_RefreshData(uke);
        string("C4").nameView.performClick();
        assertEquals(DataSource.toDataSource(voice.getPath()), shadowOf(playing()).getDataSource());
        assertEquals("4", events.get(events.size() - 1).get("eventId"));

        // a voice file that cannot be read plays nothing, tap after tap
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        java.io.File bad = java.io.File.createTempFile("voice", ".mp3");
        bad.deleteOnExit();
        // setDataSource on this path throws IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(bad.getPath()), new IOException("unreadable"));
        v.put("name", "A4");
        v.put("fullPath", bad.getPath());
        tuner.UNI_TO_NATIVE_RefreshData(uke);
        // Two taps: neither starts playback, and the second tap raises no invalid-state error.
        string("A4").nameView.performClick();
        string("A4").nameView.performClick();
        assertNull(playing());
    }

    @Test
    public void professionalLeftHandAndSuccessAudioSettings() {
        // Outside professional mode, -35.5 cents shows as -3; inside it, the same reading shows as
        // -35.
        hear(hz("A2", -35.5));
        assertEquals("-3", ui.cursor.label.getText().toString());
        tuner.UNI_TO_NATIVE_ConfigProfessionalModel(true);
        hear(hz("A2", -35.5));
        assertEquals("-35", ui.cursor.label.getText().toString());

        // With success audio off, three in-tune readings still mark A2 tuned, but the tone player
        // stays silent.
        tuner.UNI_TO_NATIVE_ConfigSuccessAudio(false);
        for (int i = 0; i < 3; i++) hear(hz("A2", 0));
        assertTrue(string("A2").isTuned);
        assertFalse(ctrl.player.tonePlayer.isPlaying());

        // Left-hand mode mirrors the page root with scale x -1 and counter-flips the header, the
        // names and the cells, so each product is 1 and text reads normally; the logo appears.
        tuner.UNI_TO_NATIVE_ConfigLeftHandOperation(true);
        tuner.UNI_TO_NATIVE_RefreshData(config(3, "G3", "D4", "A4", "E5"));
        // Checked on the violin page and again after switching to the guitar page, so the setting
        // carries over page changes.
        for (int round = 0; round < 2; round++) {
            View page = page().rootView;
            assertEquals(-1, page.getScaleX(), 0);
            assertEquals(1, page.getScaleX() * page().headerText.getScaleX(), 0);
            for (NoteItem k : ctrl.strings) {
                assertEquals(1, page.getScaleX() * k.nameView.getScaleX(), 0);
                assertEquals(1, page.getScaleX() * k.stringCell.rootLayout.getScaleX(), 0);
            }
            assertTrue(page().logoView.isShown());
            tuner.UNI_TO_NATIVE_RefreshData(config(0, "E2", "A2", "D3", "G3", "B3", "E4"));
        }
        // Turning the mode off restores scale 1 and hides the logo.
        tuner.UNI_TO_NATIVE_ConfigLeftHandOperation(false);
        assertEquals(1, page().rootView.getScaleX(), 0);
        assertEquals(1, page().headerText.getScaleX(), 0);
        assertFalse(page().logoView.isShown());
    }

    @Test
    public void guzhengScaleIntroAndScrollToString() {
        String[] notes = {"D2", "E2", "F#2", "A2", "B2", "D3", "E3", "F#3", "A3", "B3", "D4", "E4", "F#4",
                "A4", "B4", "D5", "E5", "F#5", "A5", "B5", "D6"};
        tuner.UNI_TO_NATIVE_RefreshData(config(10, notes));
        idle(50);
        GuzhengPanel gz = (GuzhengPanel) page();
        // The scale button covers the string buttons until it is clicked; after 1100 ms of looper
        // time it is gone and every button shows.
        View scale = gz.rootView.findViewById(R.id.scale_btn);
        assertTrue(scale.isShown());
        for (NoteItem k : ctrl.strings) assertFalse(k.stringButton.container.isShown());
        scale.performClick();
        idle(1100);
        assertFalse(scale.isShown());
        for (NoteItem k : ctrl.strings) assertTrue(k.tone, k.stringButton.container.isShown());

        // Hearing D4, index 10 in notes, selects it and scrolls it to the centre: scrollY equals
        // its offset less half the view height.
        hear(hz("D4", 0));
        idle(300);
        assertTrue(string("D4").isSelected);
        assertTrue(string("D4").stringCell.rootLayout.isShown());
        assertEquals(gz.stringOffsets[10] - gz.rootView.getHeight() / 2, gz.scrollView.getScrollY());

        // a tap on the selected string's button leaves it out
        View button = string("D4").stringButton.container;
        button.performClick();
        idle(300);
        assertTrue(string("D4").isSelected);
        // The left margin, in pixels, is compared against 40 dp.
        assertTrue(((RelativeLayout.LayoutParams) button.getLayoutParams()).leftMargin
                > 40 * activity.getResources().getDisplayMetrics().density);
    }

    @Test
    public void destroyStopsEngineAndFreesRecorder() throws Exception {
        tuner.tunerInitialization();
        // One frame makes sure the engine thread is running and blocked on its next read.
        mic(tone(hz("E2", 0)), 1);
        PitchTuner engine = ctrl.engine;
        tuner.destroy();
        // The engine's read is blocked on the queue; this frame lets the loop see destroy and end.
        frames.put(SILENCE);
        await(engine.executor::isTerminated);
        // destroy released the recorder; close() then skips teardown because the executor is shut
        // down.
        assertEquals(AudioRecord.STATE_UNINITIALIZED, engine.recorder.getState());
    }
}
