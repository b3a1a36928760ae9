package com.bralatro.uniplugin.testview;

import static org.junit.Assert.assertTrue;

import android.media.AudioRecord;

import org.robolectric.shadows.ShadowAudioRecord;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/** Robolectric's microphone: each frame the analyzer reads holds the notes set, one frame per step. */
public class Mic implements ShadowAudioRecord.AudioRecordSource {
    public volatile double[] notes = {};
    public volatile AudioRecord record;
    private final Semaphore asked = new Semaphore(0);
    private final Semaphore given = new Semaphore(0);

    public static Mic install() {
        Mic mic = new Mic();
        ShadowAudioRecord.setSourceProvider(r -> {
            mic.record = r;
            return mic;
        });
        return mic;
    }

    @Override
    public int readInFloatArray(float[] data, int offset, int size, boolean blocking) {
        asked.release();
        given.acquireUninterruptibly();
        double[] hz = notes;
        for (int i = 0; i < size; i++) {
            double s = 0;
            for (double f : hz) {
                s += 0.1 * Math.sin(2 * Math.PI * f * i / 44100);
            }
            data[offset + i] = (float) s;
        }
        return size;
    }

    /** Hands over one frame to a reader that may not read again. */
    public void last() {
        given.release();
    }

    /** Hands over n frames and returns once the analyzer has handled the last of them. */
    public void play(int n) throws InterruptedException {
        for (int i = 0; i <= n; i++) {
            assertTrue("the analyzer reads", asked.tryAcquire(20, TimeUnit.SECONDS));
            if (i < n) {
                given.release();
            }
        }
        asked.release();
    }
}
