/*
 * Turns a stream of pitch readings into tuning feedback held in toneInfo. setNoteNames must run
 * first, because it converts the note names to frequencies against referencePitch and sets the
 * accepted range, and onPitch reads both. Each onPitch call filters a reading through skip counts,
 * the range check, jump detection and silence handling, and stores it in ringBuffer. It then
 * measures the reading against the nearest note in mode 0 or against the target set by setMode,
 * and hands the offset to processReading. processReading counts in-tune readings for progress and
 * scans the ring buffer to flag a newly held note as tuned.
 */
package com.bralatro.plugin.tuner.fft.confusion;

import java.util.ArrayList;
import java.util.List;

public class NoteTracker {

    /**
     * Reference pitch passed to NoteUtil.noteFrequency; a change takes effect only at the next
     * setNoteNames or setMode call.
     */
    public int referencePitch = 440;//参考音准
    /**
     * Frequencies of noteNames in the same order, so an index found here names the note at the
     * same index there.
     */
    public ArrayList <Double> frequencies = new ArrayList<Double>();//音调频率集合
    /**
     * Accepted range for readings, set by setNoteNames; both stay 0 until then, so every positive
     * reading is out of range.
     */
    public double maxFrequency = 0;
    public double minFrequency = 0;
    /**
     * 0 matches each reading to the nearest note; any other value compares it with
     * targetFrequency.
     */
    public int mode = 0;
    public double targetFrequency = 0;
    /**
     * Number of coming readings onPitch skips; setMode(1, ...) sets it to 7.
     */
    public int pendingCount = 0;
    /**
     * Number of coming readings during which values near 165 Hz are replaced; it is set to 6 when
     * a new note is flagged and must reach 0 before isTuned can turn true again.
     */
    public int delayCount = 0;
    public RingBuffer ringBuffer = new RingBuffer();
    public TrackingState trackingState = new TrackingState();
    public List<String> noteNames;
    public ToneInfo toneInfo = new ToneInfo();
    public String targetNote = "";

    /**
     * 处理音频
     *
     * @param value 识别到的频率
     */
    public void onPitch(double value) {
        // While skipping, each call still stores a no-pitch sample (-1) in the ring buffer and
        // returns before any tracking state changes.
        if (pendingCount >= 1) {
            pendingCount--;
            ringBuffer.addSample(-1);
            toneInfo.isActive = true;
            toneInfo.tipsIndex = 1;
            toneInfo.isTuned = false;
            return;
        }

        // For six readings after a new note, a value from 163.5 to 166.5 Hz is swapped for the
        // last tracked frequency; if that is 0, the range check below turns it into -1 whenever
        // minFrequency is positive.
        if (delayCount > 0) {
            delayCount--;
            if (Math.abs(value - 165) <= 1.5) {
                value = trackingState.lastFrequency;
            }
        }

        // Accepts from nine semitones below the lowest note to 7.2 semitones above the highest. A
        // rejected reading (-2) keeps its value for the branch below and is stored as no pitch.
        if (value != -2 && (value < minFrequency || value > maxFrequency)) {
            value = -1;
        }
        ringBuffer.addSample(value == -2 ? -1 : value);


        if (value == -2) {
            toneInfo.isActive = false;
            toneInfo.tipsIndex = 1;
            toneInfo.isTuned = false;
            return;
        }

        // Only readings above 10 Hz are tracked; -1 and anything else at or below 10 count as
        // silent further down.
        if (!(value <= 10)) {
            trackingState.silentCount = 0;
            // The first reading after silence becomes the reference, so it never counts as a jump.
            if (trackingState.lastFrequency == 0) trackingState.lastFrequency = value;
            // A jump of more than 12 Hz restarts tracking at the new value without scoring it; for
            // example, 440 followed by 455 returns here, and a following 456 is scored.
            if (Math.abs(trackingState.lastFrequency - value) > 12) {
                trackingState.inTuneCount = 0;
                trackingState.lastFrequency = value;
                toneInfo.isActive = false;
                toneInfo.tipsIndex = 1;
                toneInfo.progress = 0f;
                return;
            }
            trackingState.lastFrequency = value;

            // 调谐模式
            if (mode == 0) {
                // frequencies.get(0) cannot fail here: before setNoteNames the range is 0 to 0 so
                // no reading gets this far, and setNoteNames throws on an empty list. The strict <
                // keeps the lower index on a tie.
                int minIndex = 0;
                double f = frequencies.get(0);
                double minDistance = Math.abs(f - value);
                for (int i = 1; i < frequencies.size(); i++) {
                    double nextNoteFrequency = frequencies.get(i);
                    double tempDistance = Math.abs(nextNoteFrequency - value);
                    if (tempDistance < minDistance) {
                        minDistance = tempDistance;
                        f = nextNoteFrequency;
                        minIndex = i;
                    }
                }
                String noteName = minIndex < noteNames.size() ? noteNames.get(minIndex) : "";
                double minusFreq = value - f;
                // Offset in cents at 1200 per octave; 446 Hz against 440 gives 1200 *
                // log2(1.01364), about +23.5 cents (sharp).
                double minusFreqLog2 = Math.log(value / f) * 1200 / Math.log(2);
                processReading(f, minusFreq, minusFreqLog2, noteName);
            } else {
                // Target mode always measures against the fixed target, even when another note is
                // closer.
                double freq = targetFrequency;
                double minusFreqLog2 = Math.log(value / freq) * 1200 / Math.log(2);
                double minusFreq = value - freq;
                processReading(freq, minusFreq, minusFreqLog2, targetNote);
            }
            return;
        }

        // silentCount counts consecutive readings without pitch. From the second on, the reference
        // and the in-tune counter are cleared.
        trackingState.silentCount++;
        if (trackingState.silentCount > 1) {
            trackingState.lastFrequency = 0;
            trackingState.inTuneCount = 0;
            toneInfo.isActive = true;
            toneInfo.tipsIndex = 1;
            toneInfo.progress = 0;
        }
        // A single silent reading only lowers inTuneCount by one, to at most 2, so the integer
        // division below always gives progress 0.
        if (trackingState.inTuneCount <= 0) return;
        trackingState.inTuneCount = trackingState.inTuneCount - 1;
        toneInfo.tipsIndex = 1;
        // 整数除法
        toneInfo.progress = trackingState.inTuneCount / 3;
        toneInfo.isActive = false;
        toneInfo.isTuned = false;
    }


    /**
     * freqTarget is the note compared against, freqDiff the signed offset in hertz and cents the
     * same offset in cents. onPitch has already added the current reading to ringBuffer, which the
     * scan below relies on.
     */
    public final void processReading(double freqTarget, double freqDiff, double cents, String noteName) {
        // A reading is in tune within 10 cents. inTuneCount counts in-tune readings up to 3, and
        // frequency shows it as 0, 1/3, 2/3 or 1.
        Boolean inTune = Math.abs(cents) < 10;
        if (inTune) {
            trackingState.inTuneCount++;
            if (trackingState.inTuneCount >= 3) {
                trackingState.inTuneCount = 3;
            }
            // 是否判定为一个新的稳定音
            boolean isNewNote = false;
            // ringBuffer.lastValue holds the note last scanned for. A target more than 2 Hz away
            // starts over: all ten slots become no pitch and only slot (writeIndex + 9) % 10 (9
            // when writeIndex is 0) gets the target, so isNewNote stays false for this reading.
            if (Math.abs(ringBuffer.lastValue - freqTarget) > 2.0) {
                ringBuffer.lastValue = freqTarget;
                for (int i = 0; i < 10; i++) {
                    ringBuffer.samples.set(i, -1.0);
                }
                ringBuffer.samples.set((ringBuffer.writeIndex + 9) % 10, freqTarget);
            } else {
                // Closeness below is 120 * log2(sample / target), ten units per semitone, and must
                // be under 1, which means within 10 cents. 442 Hz against 440 gives about 0.79
                // (close) and 443 gives about 1.18 (not close). No-pitch slots are read as 1 Hz,
                // so they are not close to a target well above 1 Hz.
                double sampleValue = freqTarget <= 0.0 ? 1.0 : freqTarget;
                // 最近三个采样都要接近目标频率
                boolean recentClose = true;
                // A new note needs the three slots before writeIndex all close to the target; each
                // index wraps into 0..9 by adding 10.
                for (int i = 0; i < 3; i++) {
                    int index = ringBuffer.writeIndex - i - 1;
                    if (index < 0) {
                        index += 10;
                    }
                    double sampleValueOrig = ringBuffer.samples.get(index);
                    double sampleValueCurr =  (sampleValueOrig == -1.0 ? 1.0 : sampleValueOrig);
                    double currentLog2 = 120.0 * Math.log(sampleValueCurr / sampleValue) / Math.log(2.0);
                    if (Math.abs(currentLog2) >= 1.0) {
                        recentClose = false;
                        break;
                    }
                }

                if (recentClose) {
                    // 第四个采样不能接近目标频率
                    int fourthIndex = ringBuffer.writeIndex - 4;
                    if (fourthIndex < 0) {
                        fourthIndex += 10;
                    }
                    double fourthSample = ringBuffer.samples.get(fourthIndex);
                    if (fourthSample == -1) {
                        fourthSample = 1.0;
                    }
                    // The fourth slot back is not close, so the run of three counts as new. It
                    // stays new unless the fifth, sixth and seventh slots back are all close,
                    // which is the pattern of a note already held before a one-reading break.
                    if (!(Math.abs(120.0 * Math.log(fourthSample / sampleValue) / Math.log(2.0)) < 1.0)) {
                        isNewNote = true;
                        int fifthIndex = ringBuffer.writeIndex - 5;
                        if (fifthIndex < 0) {
                            fifthIndex += 10;
                        }
                        double fifthSample = ringBuffer.samples.get(fifthIndex);
                        if (fifthSample == -1) {
                            fifthSample = 1.0;
                        }
                        if (!(Math.abs(120.0 * Math.log(fifthSample / sampleValue) / Math.log(2.0)) >= 1.0)) {
                            // With the fifth slot close, the first pass (i = 0) reaches the sixth
                            // and seventh check at once. Later passes run that same check, so the
                            // result is not new exactly when slots five, six and seven back are
                            // all close.
                            for (int i = 0; i < 4; i++) {
                                // 当前索引前5个位置的索引
                                int fiveBackIndex = ringBuffer.writeIndex - i - 5;
                                if (fiveBackIndex < 0) {
                                    fiveBackIndex += 10;
                                }

                                double sampleCurrent = ringBuffer.samples.get(fiveBackIndex);
                                if (sampleCurrent == -1) {
                                    sampleCurrent = 1.0;
                                }

                                // 计算当前采样点与目标频率之间的对数频率差
                                double logFrequencyRatio = 120.0 * Math.log(sampleCurrent / sampleValue) / Math.log(2.0);

                                if (Math.abs(logFrequencyRatio) < 1.0) {
                                    boolean allCloseAfterFive = true;
                                    // 检查向前数第6和第7个位置的频率
                                    for (int j = 0; j < 2; j++) {
                                        int neighborIndex = ringBuffer.writeIndex - j - 6;
                                        if (neighborIndex < 0) {
                                            neighborIndex += 10;
                                        }
                                        double neighborSample = ringBuffer.samples.get(neighborIndex);
                                        if (neighborSample == -1) {
                                            neighborSample = 1.0;
                                        }
                                        double neighborLogRatio = 120.0 * Math.log(neighborSample / sampleValue) / Math.log(2.0);

                                        // 如果任何一个位置的频率不在容忍范围内，停止检查
                                        if (!(Math.abs(neighborLogRatio) < 1.0)) {
                                            allCloseAfterFive = false;
                                            break;
                                        }
                                    }

                                    if (allCloseAfterFive) {
                                        isNewNote = false;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            toneInfo.isActive = false;
            toneInfo.tipsIndex = 1;
            toneInfo.progress = ((double) trackingState.inTuneCount / 3);
            toneInfo.centsOffset = cents;
            toneInfo.toneName = noteName;
            // isTuned is true only on the reading that flags a new note while no delay runs.
            // Setting delayCount to 6 means it can be true again at the earliest on the sixth
            // onPitch call after this one.
            toneInfo.isTuned = isNewNote && delayCount <= 0;
            if (isNewNote) {
                delayCount = 6;
            }
        } else {
            if (trackingState.inTuneCount > 0) {
                trackingState.inTuneCount--;
            }
            toneInfo.isActive = false;
            // tipsIndex 2 means below the target and 3 above it; freqDiff is never 0 here, since
            // that would be 0 cents and in tune.
            toneInfo.tipsIndex = freqDiff < 0f ? 2 : 3;
            // 整数除法
            toneInfo.progress = trackingState.inTuneCount / 3;
            toneInfo.centsOffset = cents;
            toneInfo.toneName = noteName;
            toneInfo.isTuned = false;
        }
    }

    /**
     * 设置模式
     *
     * @param tunerMode  模式，1 表示指定目标音
     * @param targetNote 目标音名
     */
    public void setMode(int tunerMode, String targetNote) {
        // Mode 1 takes its target from the note name at the current referencePitch and skips the
        // next 7 readings; any other mode clears both values.
        if (tunerMode == 1) {
            this.targetNote = targetNote;
            this.targetFrequency = NoteUtil.noteFrequency(targetNote, referencePitch);
            this.pendingCount = 7;
        } else {
            this.pendingCount = 0;
            this.targetFrequency = 0;
        }
        this.mode = tunerMode;
    }

    /**
     * Must be called with a non-empty list before onPitch, because get(0) below throws on an empty
     * one. It keeps the caller's list object and rebuilds frequencies in the same order.
     */
    public void setNoteNames(List<String> noteNames) {

        this.noteNames = noteNames;
        // removeAll with the list itself empties it before refilling.
        frequencies.removeAll(frequencies);
        for (int i = 0; i < noteNames.size(); i++) {
            Double f = NoteUtil.noteFrequency(noteNames.get(i), referencePitch);
            frequencies.add(f);
        }

        double minPitches = frequencies.get(0);
        double maxPitches = frequencies.get(0);
        for (int i = 1; i < frequencies.size(); i++) {
            if (frequencies.get(i) < minPitches) {
                minPitches = frequencies.get(i);
            }
            if (frequencies.get(i) > maxPitches) {
                maxPitches = frequencies.get(i);
            }
        }

        // With notes from 300 to 440 Hz, the accepted range is 300 / 1.682, about 178.4 Hz, up to
        // 440 * 1.516, about 666.9 Hz.
        maxFrequency = maxPitches * Math.pow(2, 0.6);
        minFrequency = minPitches / Math.pow(2, 0.75);
    }
}
