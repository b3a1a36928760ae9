/*
 * Tests the countdown timer on the paused main looper: the listener keeps the last reported time
 * and counts ticks and finishes, and idle advances simulated time so each assert sees a known
 * number of 0.1 s ticks.
 */
package com.bralatro.uniplugin.testview.tool;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CDTimerTest {
    private double left;
    private int ticks;
    private int finished;

    private final CDTimer timer = new CDTimer(new CountDownListerner() {
        @Override
        public void onCountdownTick(double updateTime) {
            left = updateTime;
            ticks++;
        }

        @Override
        public void onCountdownFinish() {
            finished++;
        }
    });

    private void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void countsDownFromFortyWithBonusPausesAndFinish() {
        timer.start();
        idle(10_000);
        // Ten seconds is one hundred ticks of 0.1 s, 40 down to 30.
        assertEquals(30.0, left, 1e-9);
        timer.addTime();
        idle(100);
        // The bonus adds five seconds and one tick follows: 30 + 5 - 0.1 = 34.9.
        assertEquals(34.9, left, 1e-9);

        // time paused does not count, however often pause is called
        timer.pause();
        timer.pause();
        int before = ticks;
        idle(5_000);
        assertEquals(before, ticks);
        timer.resume();
        // Resuming reports the time at once without taking a tick off.
        idle(0);
        assertEquals(34.9, left, 1e-9);
        idle(100);
        assertEquals(34.8, left, 1e-9);

        idle(34_700);
        // 347 more ticks: 34.8 - 34.7 leaves 0.1, and finish has not yet come.
        assertEquals(0.1, left, 1e-9);
        assertEquals(0, finished);
        idle(300);
        assertEquals(1, finished);
        before = ticks;
        idle(1_000);
        assertEquals(before, ticks);

        // a new start drops the bonus and the time gone
        timer.start();
        idle(0);
        assertEquals(40.0, left, 1e-9);
    }
}
