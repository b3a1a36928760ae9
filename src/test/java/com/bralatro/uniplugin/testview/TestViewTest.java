/*
 * Drives the chord-practice screen end to end under Robolectric: a test opens it in a bare
 * Activity, feeds chord definitions through the page's call, and plays tones into the recorder
 * through Mic, whose play blocks until the recognizer thread has handled each frame. The main
 * looper is paused, so what the recognizer or the timer posts shows only after idle advances
 * simulated time, and most steps pair a play or a page call with an idle. Results are read back
 * from view text, line heights, drawable resource ids, media-player states, and the events and
 * event ids the page receives.
 */
package com.bralatro.uniplugin.testview;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioRecord;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The chord-practice component, run as a uni-app page runs it. */
@RunWith(RobolectricTestRunner.class)
public class TestViewTest {
    /**
     * Fret strings, lowest string first, of the same C and G that the tests send, so a test can
     * check the board for whichever chord was drawn.
     */
    private static final Map<String, String> CHORDS = new HashMap<>();
    /** Hz of each string, six to one, of the guitar chords; 0 where it is not played. */
    private static final Map<String, double[]> NOTES = new HashMap<>();
    static {
        CHORDS.put("C", "x32010");
        CHORDS.put("G", "320003");
        // C leaves string six unplayed, so its entry is 0 Hz; a sine at 0 Hz is all zeros, so Mic
        // adds nothing for it.
        NOTES.put("C", new double[]{0, 130.81, 164.81, 196.00, 261.63, 329.63});
        NOTES.put("G", new double[]{98.00, 123.47, 146.83, 196.00, 246.94, 392.00});
    }
    /** xo, point and line of strings six to one. */
    private static final int[][] STRINGS = {
            {R.id.xo_six, R.id.point_six, R.id.line_six}, {R.id.xo_five, R.id.point_five, R.id.line_five},
            {R.id.xo_four, R.id.point_four, R.id.line_four}, {R.id.xo_three, R.id.point_three, R.id.line_three},
            {R.id.xo_two, R.id.point_two, R.id.line_two}, {R.id.xo_one, R.id.point_one, R.id.line_one}};

    private Activity activity;
    private TestView view;
    private RelativeLayout host;
    private Mic mic;
    /**
     * Every media player the view creates, in creation order; sound searches them for a raw
     * resource.
     */
    private final List<ShadowMediaPlayer> sounds = new ArrayList<>();
    private final List<String> eventIds = new ArrayList<>();
    /**
     * Last parameters per global event name, since put replaces an earlier entry of the same name.
     */
    private final Map<String, Map<String, Object>> events = new HashMap<>();

    /**
     * Media info for the three raw sounds, sixty seconds each, is registered before the view is
     * built so the shadow players have a source to prepare; Mic is installed before the view for
     * the same reason, so its provider is the one handed the recorder the view opens.
     */
    private void open(boolean microphone) {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        if (microphone) {
            // Without this grant the view asks for the permission instead of starting a round.
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        }
        for (int raw : new int[]{R.raw.countdown, R.raw.over, R.raw.right}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + activity.getPackageName() + "/" + raw),
                    new ShadowMediaPlayer.MediaInfo(60_000, 0));
        }
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
        mic = Mic.install();
        UniSDKInstance instance = new UniSDKInstance(activity);
        instance.setGlobalEventListener(events::put);
        view = new TestView(instance, null, null);
        host = view.getHostView();
        activity.setContentView(host);
        // Each id sent to the page lands in eventIds; both methods record, so a keep-alive call
        // counts like a one-shot one.
        view.uniToNativeEventBlock(new UniJSCallback() {
            @Override
            public void invoke(Object data) {
                eventIds.add((String) ((Map<?, ?>) data).get("eventId"));
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                invoke(data);
            }
        });
    }

    /**
     * Passes the definitions as the list under data, as the page does, then runs what that call
     * posted.
     */
    private void send(String... chords) {
        Map<String, Object> map = new HashMap<>();
        map.put("data", Arrays.asList(chords));
        view.UNI_TO_NATIVE_SendChordData(map);
        idle(0);
    }

    /**
     * Posted work and timer ticks run only here, up to ms of simulated time.
     */
    private void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Sets the tones, then blocks until the recognizer has read and handled that many frames;
     * idle(0) then runs what it posted. With no notes the frames are silent.
     */
    private void play(int frames, double... notes) throws InterruptedException {
        mic.notes = notes;
        mic.play(frames);
        idle(0);
    }

    private String text(int id) {
        return ((TextView) host.findViewById(id)).getText().toString();
    }

    private double left() {
        return Double.parseDouble(text(R.id.count_down_text_view));
    }

    private int drawable(View v) {
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    /**
     * State of the player created last for raw, or null if none was; a later player for the same
     * sound overrides an earlier one.
     */
    private State sound(int raw) {
        State state = null;
        for (ShadowMediaPlayer s : sounds) {
            state = s.getSourceResId() == raw ? s.getState() : state;
        }
        return state;
    }

    private float dp(double dp) {
        return (float) (dp * activity.getResources().getDisplayMetrics().density);
    }

    /**
     * string counts from six: 0 is string six, 5 string one.
     */
    private int height(int string) {
        return host.findViewById(STRINGS[string][2]).getLayoutParams().height;
    }

    private Dialog back() {
        host.findViewById(R.id.backButton).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** frets: one character a string, lowest first; x not played, 0 open. */
    private void assertBoard(String frets, int startFret, int board) {
        assertEquals(board, drawable(host.findViewById(R.id.finger_board)));
        assertEquals(String.valueOf(startFret), text(R.id.fret_one));
        assertEquals(String.valueOf(startFret + 3), text(R.id.fret_four));
        for (int i = 0; i < frets.length(); i++) {
            // A four-string chord fills the last four rows, so a ukulele's string four maps to
            // STRINGS[2].
            int[] ids = STRINGS[6 - frets.length() + i];
            View xo = host.findViewById(ids[0]);
            View point = host.findViewById(ids[1]);
            char fret = frets.charAt(i);
            boolean dot = fret >= '1' && fret <= '9';
            assertEquals(!dot, xo.getVisibility() == View.VISIBLE);
            assertEquals(dot, point.getVisibility() == View.VISIBLE);
            if (dot) {
                // A dot sits in its fret's row: for fret 3 from start fret 1, (3 - 1 + 0.4) * 70 -
                // 13 = 155 dp, within a pixel.
                assertEquals(dp((fret - '0' - startFret + 0.4) * 70 - 13), point.getY(), 1);
            } else {
                assertEquals(fret == 'x' ? R.drawable.close : R.drawable.o, drawable(xo));
            }
            // A fresh chord starts with every shown string's line empty.
            assertEquals(0, height(6 - frets.length() + i));
        }
    }

    @Test
    public void roundScoresTheChordsPlayedUntilTimeRunsOut() throws Exception {
        open(true);
        // Two chords, so after each hit the next one drawn must differ from the one on screen.
        send("{define: C frets x 3 2 0 1 0 fingers 0 3 2 0 1 0}", "{define: G frets 3 2 0 0 0 3 fingers 2 1 0 0 0 3}");
        assertEquals("请在你的吉他上弹奏", text(R.id.instrument));
        assertEquals("0", text(R.id.title));
        assertEquals("40.0", text(R.id.count_down_text_view));
        // The first chord is drawn at random, so the test reads which one it got.
        String chord = text(R.id.chord_name);
        assertBoard(CHORDS.get(chord), 1, R.drawable.board);

        // one string of the chord fills that string only and scores nothing
        play(1, 0, NOTES.get(chord)[1]);
        // 200 ms lets the fill finish before the heights are read.
        idle(200);
        assertEquals(dp(280), height(1), 1);
        assertEquals(0, height(2));
        assertEquals("0", text(R.id.title));

        for (int n = 1; n <= 3; n++) {
            // Time left before the hit, for the bonus check on the third.
            double before = left();
            // The whole chord, its x string at 0 Hz, scores one.
            play(1, NOTES.get(chord));
            assertEquals(String.valueOf(n), text(R.id.title));
            for (int s = 0; s < 6; s++) {
                assertEquals(CHORDS.get(chord).charAt(s) == 'x' ? 0 : (int) dp(280), height(s));
            }
            assertEquals(State.STARTED, sound(R.raw.right));
            int lit = 0;
            // Counts combo marks in the right colour; after the n-th hit in a row n are lit.
            for (int id : new int[]{R.id.combo_one, R.id.combo_two, R.id.combo_three}) {
                GradientDrawable mark = (GradientDrawable) host.findViewById(id).getBackground();
                lit += mark.getColor().getDefaultColor() == activity.getColor(R.color.ColorRight) ? 1 : 0;
            }
            assertEquals(n, lit);
            if (n == 3) { // the third in a row adds 5 s
                // 150 ms lets the bonus show; the 0.3 tolerance covers ticks run between reading
                // before and now.
                idle(150);
                assertEquals(before + 5, left(), 0.3);
            }
            // Six silent frames run the cooldown, after which a new chord is on screen.
            play(6);
            assertNotEquals(chord, text(R.id.chord_name));
            chord = text(R.id.chord_name);
            assertBoard(CHORDS.get(chord), 1, R.drawable.board);
        }
        View clock = host.findViewById(R.id.shake_clock);
        // Steps of 100 ms, stopping just above five seconds left, short of where the warning
        // begins.
        while (left() > 5.3) {
            idle(100);
        }
        assertEquals(0f, clock.getRotation(), 0);
        assertEquals(State.PREPARED, sound(R.raw.countdown));
        // into the last 5 s one task at a time: the clock swings and ticks from then on
        while (sound(R.raw.countdown) != State.STARTED) {
            // Stopping as soon as the tick sound starts lets the next asserts see the state it
            // begins in.
            shadowOf(getMainLooper()).runOneTask();
        }
        assertTrue(left() <= 5.0);
        assertNotEquals(0f, clock.getRotation(), 0);

        // Six seconds outruns the time left.
        idle(6_000);
        assertEquals("0.0", text(R.id.count_down_text_view));
        assertEquals(3, events.get("NATIVE_TO_UNI_Over").get("correct"));
        assertEquals(State.STARTED, sound(R.raw.over));
        // The tick sound is paused, not released, and the clock stops swinging.
        assertEquals(State.PAUSED, sound(R.raw.countdown));
        assertEquals(0f, clock.getRotation(), 0);
    }

    @Test
    public void withoutTheMicrophoneTheChordsWaitForThePermission() throws Exception {
        open(false);
        // A four-string chord: board and prompt switch to the ukulele.
        send("{define: C frets 0 0 0 3 fingers 0 0 0 3}");
        assertEquals("您还没有录音权限", ShadowToast.getTextOfLatestToast());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
        // No chord is shown until the permission comes back.
        assertEquals("", text(R.id.chord_name));

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The test hands the result to the view itself, as the host would forward it.
        view.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        idle(0);
        assertEquals("请在你的尤克里里上弹奏", text(R.id.instrument));
        assertEquals("C", text(R.id.chord_name));
        assertEquals("40.0", text(R.id.count_down_text_view));
        assertBoard("0003", 1, R.drawable.ukelele);
        // The four pitches of ukulele C, string four to one, score one.
        play(1, 392.00, 261.63, 329.63, 523.25);
        assertEquals("1", text(R.id.title));
    }

    @After
    public void stopRealViewAnimations() {
        ShadowView.setUseRealViewAnimations(false);
    }

    @Test
    public void pauseDialogContinuesRestartsAndExits() {
        // Robolectric's stand-in view animation cannot run on a dialog's window, whose parent is
        // no View; the real one can
        ShadowView.setUseRealViewAnimations(true);
        open(true);
        // Highest fret 7, so the board starts at fret 4 and uses the other board image.
        send("{define: D frets x 5 7 7 7 5 fingers 0 1 2 3 4 1}");
        assertBoard("x57775", 4, R.drawable.h_board);
        idle(10_000);
        Dialog dialog = back();
        assertTrue(dialog.isShowing());
        // Time left is read while paused and must not move over five seconds.
        double paused = left();
        idle(5_000);
        assertEquals(paused, left(), 0);
        dialog.findViewById(R.id.coutinue).performClick();
        assertFalse(dialog.isShowing());
        // 150 ms after continuing, one 0.1 s tick has run.
        idle(150);
        assertEquals(paused - 0.1, left(), 0.01);

        // Reset starts the clock again at forty and keeps D, the only chord sent.
        back().findViewById(R.id.reset).performClick();
        idle(0);
        assertEquals("40.0", text(R.id.count_down_text_view));
        assertEquals("D", text(R.id.chord_name));
        assertTrue(events.containsKey("NATIVE_TO_UNI_ReStart"));

        back().findViewById(R.id.exit).performClick();
        assertTrue(events.containsKey("NATIVE_TO_UNI_Exit"));
        // Each open-and-close of the dialog adds the pair 8, 9.
        assertEquals(Arrays.asList("8", "9", "8", "9", "8", "9"), eventIds);

        // the page's own calls
        view.UNI_TO_NATIVE_ReStart();
        // 1050 ms runs ten ticks of 0.1 s: 40.0 becomes 39.0.
        idle(1_050);
        assertEquals("39.0", text(R.id.count_down_text_view));
        view.UNI_TO_NATIVE_Pause();
        // Paused from the page, the clock stands for a second.
        idle(1_000);
        assertEquals("39.0", text(R.id.count_down_text_view));
    }

    @Test
    public void restartMidRoundRunsOneCountdown() {
        open(true);
        send("{define: C frets x 3 2 0 1 0 fingers 0 3 2 0 1 0}", "{define: G frets 3 2 0 0 0 3 fingers 2 1 0 0 0 3}");
        idle(5_000);
        view.UNI_TO_NATIVE_ReStart();
        idle(0);
        assertEquals("40.0", text(R.id.count_down_text_view));
        long restarted = SystemClock.uptimeMillis();
        double last = 40;
        // Up to 500 steps of 100 ms, fifty seconds, waiting for the over event.
        for (int i = 0; i < 500 && !events.containsKey("NATIVE_TO_UNI_Over"); i++) {
            idle(100);
            assertTrue(left() <= last); // one countdown: it never jumps back
            last = left();
        }
        // Over came a full forty seconds after the restart, so the first countdown did not end the
        // round early.
        assertTrue(SystemClock.uptimeMillis() - restarted >= 40_000);
        assertEquals(0.0, last, 0);
        // Nothing was played, so the over event reports zero correct.
        assertEquals(0, events.get("NATIVE_TO_UNI_Over").get("correct"));
    }

    @Test
    public void destroyReleasesRecorderTimerAndSound() throws Exception {
        open(true);
        send("{define: C frets x 3 2 0 1 0 fingers 0 3 2 0 1 0}");
        play(1, NOTES.get("C"));
        String left = text(R.id.count_down_text_view);
        view.destroy();
        // The recognizer thread sits in a read; one last frame lets it return and find it was
        // stopped.
        mic.last();
        // Polls real time, up to ten seconds, for the recorder to be released; the recognizer runs
        // on its own thread, outside the paused looper.
        for (int i = 0; i < 200 && mic.record.getState() != AudioRecord.STATE_UNINITIALIZED; i++) {
            Thread.sleep(50);
        }
        assertEquals(AudioRecord.STATE_UNINITIALIZED, mic.record.getState());
        Thread.sleep(500); // time enough for a recognition loop still running to score again
        idle(1_000);
        // Score and clock stay as they were at destroy, and the tick sound's player has ended.
        assertEquals("1", text(R.id.title));
        assertEquals(left, text(R.id.count_down_text_view));
        assertEquals(State.END, sound(R.raw.countdown));
    }

    @Test
    public void aChordHeardAsThePageClosesPlaysNoFreedSound() throws Exception {
        open(true);
        send("{define: C frets x 3 2 0 1 0 fingers 0 3 2 0 1 0}");
        play(1, NOTES.get("C"));
        play(6); // the cooldown, nothing heard; the analyzer then waits in its read
        // The pending read will hold the chord now on screen, a full hit.
        mic.notes = NOTES.get(text(R.id.chord_name));
        view.destroy();
        mic.last(); // that read completes with the chord on screen
        for (int i = 0; i < 200 && mic.record.getState() != AudioRecord.STATE_UNINITIALIZED; i++) {
            Thread.sleep(50);
        }
        idle(1_000); // the late full-chord result reaches the page and throws nothing
        // The right sound's player ended with destroy and is not restarted by that late hit.
        assertEquals(State.END, sound(R.raw.right));
    }

    @Test
    public void screenFillsThePageWithItsBarBelowTheStatusBar() {
        // Built without open(), so no chords and no Mic: only the layout is under test.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout page = new FrameLayout(activity);
        activity.setContentView(page);
        RelativeLayout screen = new TestView(new UniSDKInstance(activity), null, null).getHostView();
        page.addView(screen); // as it is, with whatever layout it brings
        idle(0);
        // Android's own status bar height; the screen's bar must start just below it.
        int bar = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        assertEquals(activity.getResources().getDimensionPixelSize(bar), screen.findViewById(R.id.nav_view).getTop());
        assertEquals(page.getHeight(), screen.getHeight());
    }

    @Test
    public void backBeforeAnyChordPausesContinuesAndCloses() {
        ShadowView.setUseRealViewAnimations(true); // see pauseDialogContinuesRestartsAndExits
        open(true);
        // Back before any chord is sent still opens the pause dialog.
        Dialog dialog = back();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.coutinue).performClick();
        assertFalse(dialog.isShowing());
        // Destroy after continue adds no further event ids.
        view.destroy();
        assertEquals(Arrays.asList("8", "9"), eventIds);
    }

    @Test
    public void aStringRightAgainWhileItShrinksEndsFull() throws Exception {
        open(true);
        send("{define: C frets x 3 2 0 1 0 fingers 0 3 2 0 1 0}", "{define: G frets 3 2 0 0 0 3 fingers 2 1 0 0 0 3}");
        double[] notes = NOTES.get(text(R.id.chord_name));
        // Only string five's pitch, so only that string fills.
        play(1, 0, notes[1]);
        idle(200);
        mic.notes = new double[0];
        mic.play(1); // nothing heard: the string starts to shrink,
        mic.notes = new double[]{0, notes[1]};
        mic.play(1); // and is right again while it does
        // The two mic.play calls have no idle, so the shrink and the refill are both queued and
        // run within these 400 ms; the line still ends full.
        idle(400);
        assertEquals(dp(280), height(1), 1);
    }

    @Test
    public void destroyInTheLastSecondsStillsTheClock() {
        open(true);
        send("{define: C frets x 3 2 0 1 0 fingers 0 3 2 0 1 0}");
        // 35.5 s in leaves 4.5 s, inside the last five, so the clock swings.
        idle(35_500);
        View clock = host.findViewById(R.id.shake_clock);
        assertNotEquals(0f, clock.getRotation(), 0);
        view.destroy();
        idle(100);
        assertEquals(0f, clock.getRotation(), 0);
        // Pausing from the page after destroy must not throw.
        view.UNI_TO_NATIVE_Pause();
    }
}
