/*
 * Listens to the microphone on one worker thread and decides, frame by frame, whether every string
 * the current chord needs is sounding. Yin only tells whether a frame has any pitch. A pitched
 * frame is then zero-padded, transformed by FFT and boosted with its second and third harmonics.
 * harmonicFFTData stamps the frame number on each string whose bin passes a loudness threshold and
 * a peak test, and refreshResult turns recent stamps into hit flags and a status code. start()
 * does nothing until chord data is set, and listener calls arrive on the worker thread.
 */
package com.bralatro.uniplugin.testview.analyzer.impl;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import androidx.core.content.ContextCompat;

import be.tarsos.dsp.pitch.Yin;
import be.tarsos.dsp.util.fft.FloatFFT;

import com.bralatro.uniplugin.testview.analyzer.VoiceAnalyzer;
import com.bralatro.uniplugin.testview.analyzer.callback.VoiceRecognizeCallBack;
import com.bralatro.uniplugin.testview.tool.ChordRecTool;
import com.bralatro.uniplugin.testview.tool.ChordSingleModel;

import io.dcloud.common.util.ReflectUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class InstrumentVoiceAnalyzer implements VoiceAnalyzer {

    private final static double DEFAULT_THRESHOLD = 0.2;
    private final static int AUDIO_SAMPLE_RATE = 44100;
    /**
     * One frame is 8192 samples, about 0.186 s at 44100 Hz, and each frame advances timeLine by
     * one, so all frame counts below are in these units.
     */
    private final static int READ_SIZE = 8192;
    /**
     * Four times the frame length, so the spectrum is zero-padded; the bin width is 44100 / 32768
     * ≈ 1.346 Hz, which every frequency-to-index conversion below divides by.
     */
    private final static int FFT_SIZE = READ_SIZE * 4;
    private final static int STATUS_STOP = 0;
    private final static int STATUS_PLAY = 1;

    private final float[] floatBuffer;
    private final Yin yin;
    private final FloatFFT fft;
    private final ExecutorService executorService;
    private AudioRecord audioRecorder;

    /**
     * Written by start(), stop() and release() on the caller's thread and polled by the worker
     * loop, hence volatile; STATUS_STOP makes the loop exit after its current frame.
     */
    private volatile int status = STATUS_STOP;

    /**
     * Frame counter, changed only on the worker thread; each string stores the value of the frame
     * it was last detected in.
     */
    private int timeLine = 0;
    /**
     * Frames up to and including this number skip analysis; it starts at 0, so the first frame
     * (timeLine 1) is analysed.
     */
    private int nextRecognizerTime = 0;


    private VoiceRecognizeCallBack listener;

    /**
     * Starts empty, which makes start() return at once; refreshRecognizeChordData replaces it
     * wholesale, and the worker writes db and timeLine into its models.
     */
    private List<ChordSingleModel> chordData = new ArrayList<>();

    public InstrumentVoiceAnalyzer() {
        initAudioRecord();
        this.floatBuffer = new float[READ_SIZE];
        this.yin = new Yin(AUDIO_SAMPLE_RATE, READ_SIZE, DEFAULT_THRESHOLD);
        this.fft = new FloatFFT(FFT_SIZE);
        this.executorService = Executors.newSingleThreadExecutor();
    }

    /**
     * Uses the given parts as they are and creates no recorder; start() builds one later through
     * initAudioRecord().
     */
    public InstrumentVoiceAnalyzer(float[] floatBuffer, Yin yin, FloatFFT fft, ExecutorService executorService) {
        this.floatBuffer = floatBuffer;
        this.yin = yin;
        this.fft = fft;
        this.executorService = executorService;
    }

    private void initAudioRecord() {
        // Without RECORD_AUDIO the recorder stays null, and start() tries to create it again
        // later.
        if (ContextCompat.checkSelfPermission(ReflectUtils.getApplicationContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        int size = AudioRecord.getMinBufferSize(AUDIO_SAMPLE_RATE, AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_FLOAT);
        // The buffer is at least FFT_SIZE bytes; at 4 bytes per float sample that is 8192 mono
        // samples, one full READ_SIZE read.
        size = Math.max(size, FFT_SIZE);

        if (ContextCompat.checkSelfPermission(ReflectUtils.getApplicationContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        audioRecorder = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, AUDIO_SAMPLE_RATE, AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_FLOAT, size);
    }

    @Override
    public void start() {
        // The guards return without starting when there is no chord data, no permission, or a loop
        // already running; the recorder is created here if permission came after construction.
        if (chordData.size() == 0) {
            return;
        }
        if (ContextCompat.checkSelfPermission(ReflectUtils.getApplicationContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (audioRecorder == null) {
            initAudioRecord();
        }
        if (status == STATUS_PLAY) {
            return;
        }
        // Set before the task is submitted, so a second start() is ignored, and a stop() right
        // after still ends the loop.
        status = STATUS_PLAY;
        // The worker owns the recorder while the loop runs: recording starts and stops on this
        // thread, and each pass handles one frame.
        executorService.execute(() -> {
            audioRecorder.startRecording();
            while (status == STATUS_PLAY) {
                handleAnalyzer();
            }
            audioRecorder.stop();
        });
    }

    private void handleAnalyzer() {
        // Blocks until 8192 samples arrive, so the microphone paces the loop at about 5.4 frames
        // per second.
        audioRecorder.read(floatBuffer, 0, READ_SIZE, AudioRecord.READ_BLOCKING);
        timeLine++;
        // This is the hold-off after a full hit. refreshResult sets nextRecognizerTime to T + 6 at
        // frame T, so frames T+1 to T+6 skip analysis. T+4, where nextRecognizerTime equals
        // timeLine + 2, sends code 4, the other skipped frames send code 3, and T+7 resumes.
        if (nextRecognizerTime >= timeLine) {
            if (nextRecognizerTime == timeLine - 1 + 3) {
                //结束上次的判断
                sendMessage(4, null);
            } else {
                sendMessage(3, null);
            }
            return;
        }

        float pitch = yin.getPitch(floatBuffer).getPitch();

        // Yin reports -1 when the frame has no pitch; code 0 then goes out, and no string stamps
        // change.
        if (pitch == -1) {

            sendMessage(0, null);
            return;
        }
        // Copies the 8192 samples into a zero-filled array of 2 × FFT_SIZE, the length
        // realForwardFull needs to hold the full complex spectrum of FFT_SIZE points.
        float[] bufferEnlarged = Arrays.copyOf(floatBuffer, FFT_SIZE * 2);

        fft.realForwardFull(bufferEnlarged);

        float[] magnitudes = calAmplitude(bufferEnlarged);

//      对原始增幅值进行多阶谐波增强
        magnitudes = addHarmonics(magnitudes);
        // Stamps the strings using the harmonic-boosted spectrum; refreshResult has to follow,
        // because it reads the stamps this frame just wrote.
        harmonicFFTData(magnitudes);

        refreshResult();
    }

    private void harmonicFFTData(float[] magnitudes) {
        // One list for the whole frame, even if refreshRecognizeChordData swaps it meanwhile.
        List<ChordSingleModel> chordData = this.chordData;
        // Counts the strings that have a target frequency, which picks the base threshold in
        // judgeDb; strings with frequencry 0 or less are skipped entirely.
        int noEmptyChordSize = 0;
        for (int i = 0; i < chordData.size(); i++) {
            ChordSingleModel model = chordData.get(i);
            if (model.frequencry > 0) {
                noEmptyChordSize++;
            }
        }
        
        for (int i = 0; i < chordData.size(); i++){
            ChordSingleModel model = chordData.get(i);
            String logStr;

            if (model.frequencry > 0){
                // Bin of the string's frequency, rounded down: for 110 Hz, 110 / 1.346 ≈ 81.7
                // gives bin 81.
                int index = (int) Math.floor(model.frequencry / ((double) AUDIO_SAMPLE_RATE / FFT_SIZE));
//                获取当前频率幅值
                double fDb = magnitudes[index];
//              三点判断取最大值
                double leftfDb = magnitudes[index - 1];
                double rightfDb = magnitudes[index + 1];
                double db = Math.max(Math.max(fDb, leftfDb), rightfDb);
                // Fretted strings take the maximum over two bins either side, widened to three on
                // a four-string chord.
                if (model.fret > 0){
                    double df = magnitudes[index + 2];
                    double dn = magnitudes[index - 2];
                    db = Math.max(Math.max(db, df), dn);
    
                    if (chordData.size() == 4){
                        double t = magnitudes[index + 3];
                        double f = magnitudes[index - 3];
                        db = Math.max(Math.max(db, t), f);
                    }
                }
    
                // Until here db holds a linear magnitude, which calDecibel converts; the peak
                // tests below still receive the linear value.
                model.db = calDecibel(db);
    
              // 动态调节阈值
                int thresholdDrop = 0;
                // Some strings get a lower threshold: on a six-string chord, strings 6 and 1
                // always and string 2 when fretted; on a four-string chord, strings 1 and 2 when
                // fretted.
                if (chordData.size() == 6){
                    if (model.stingIndex == 6 || model.stingIndex == 1){
                        thresholdDrop = 3;
                    } else if (model.stingIndex == 2){
                        if (model.fret > 0){
                            thresholdDrop = 2;
                        }
                    }
                } else if (chordData.size() == 4){
                    if (model.stingIndex == 1){
                        if (model.fret > 0){
                            thresholdDrop = 4;
                        }
                    } else if (model.stingIndex == 2){
                        if (model.fret > 0){
                            thresholdDrop = 2;
                        }
                    }

                }
                
                // For example, a six-string chord with four or more sounding strings gets 30 from
                // judgeDb, so string 1 passes at 27 dB or more and string 3 only at 30.
                if (model.db >= judgeDb(noEmptyChordSize) - thresholdDrop){
                    boolean isRe = true;
                    if (chordData.size() == 4){
                        // On a four-string chord, ChordRecTool.judgeEmptyUkeleleFre decides
                        // whether a fretted string takes the fretted test; when it returns false,
                        // the string takes the open-string peak test instead.
                        isRe = ChordRecTool.judgeEmptyUkeleleFre(i, model.fret);
                    }
                    if (model.fret > 0 && isRe){
                        // In the fretted test, the string must show a peak three to five bins out,
                        // and that peak must exceed the magnitude at the bin of the string's
                        // emptyFrequercy.
                        double ldf = kissFFTFretPeak(magnitudes, index, db);
                        if (ldf > 0){
                            double emptyValue = magnitudes[(int) Math.floor(model.emptyFrequercy / ((double) AUDIO_SAMPLE_RATE / FFT_SIZE))];
                            if (ldf > emptyValue){
                                model.timeLine = timeLine;
                            }else {
                                logStr = String.format("%d 空弦没有过", i);
                                Log.i("ChordPrictice", logStr);
                            }
                        }
                    } else {
                        // Only a passing string gets the current timeLine; a failing one keeps its
                        // older stamp, which still counts in refreshResult if it is recent enough.
                        if (kissFFTPeak(magnitudes, index, db)){
                            model.timeLine = timeLine;
                        }else {
                            logStr = String.format("%d 波峰波谷没过", i);
                            Log.i("ChordPrictice", logStr);
                        }
                    }
                }
            }
        }
    }

    private void refreshResult() {
        List<ChordSingleModel> chordData = this.chordData;
        int noEmptyChordSize = 0;
        for (int i = 0; i < chordData.size(); i++) {
            ChordSingleModel model = chordData.get(i);
            if (model.frequencry > 0) {
                noEmptyChordSize++;
            }
        }

        // checkResult gets one entry per string, in list order: 1 for a needed string hit
        // recently, 0 otherwise, including strings that are not needed.
        List<Integer> checkResult = new ArrayList<>();
        List<Integer> dbResult = new ArrayList<>();

        boolean tolerance = true;
        int noHitTolerance = 0;
        for (int i = 0; i < chordData.size(); i++) {
            ChordSingleModel model = chordData.get(i);
            if (model.needPlay) {
                // The allowance accumulates: on a chord with five or more sounding strings, each
                // needed string with stingIndex 5 or more adds one frame, for itself and every
                // later string in the list.
                if (noEmptyChordSize >= 5 && model.stingIndex >= 5) {
                    noHitTolerance++;
                }
                // A needed string counts as hit if its stamp is less than 3 + allowance frames
                // old: at timeLine 20, a stamp of 18 passes, and a stamp of 17 fails unless the
                // allowance is at least 1.
                if (timeLine - model.timeLine < 3 + noHitTolerance) {
                    checkResult.add(1);
                    dbResult.add((int) model.db);
                } else {
                    checkResult.add(0);
                    dbResult.add(-((int) model.db));
                    tolerance = false;
                }
            } else {
                checkResult.add(0);
                dbResult.add(0);
            }
        }
        // tolerance stays true only when every needed string was hit, or when none is needed. Code
        // 2 then starts the six-frame hold-off, while any miss sends code 1 and the next frame is
        // analysed again.
        if (tolerance) {
            nextRecognizerTime = timeLine + 6;
            sendMessage(2, checkResult);
        } else {
            sendMessage(1, checkResult);
        }
    }
    
    /**
     * Base threshold in dB, chosen by chord width and number of sounding strings; any size other
     * than 4 uses the second table. For example, with 3 sounding strings a four-string chord needs
     * 33 and a six-string chord 22.
     */
    private int judgeDb(int noEmptyChordSize){
        if (chordData.size() == 4){
            if (noEmptyChordSize >= 4){
                return 28;
            } else if(noEmptyChordSize == 3){
                return 33;
            } else {
                return 38;
            }
        } else {
            if (noEmptyChordSize >= 4){
                return 30;
            } else if (noEmptyChordSize == 3){
                return 22;
            } else {
                return 24;
            }
        }
    }
    
    private boolean calculateOctave(float[] magnitudes, double frequercy, boolean isOctave, double resolution, double db){
        int fft_index = (int)Math.floor(2 * frequercy / resolution);

        float f = magnitudes[fft_index];
        float m = magnitudes[fft_index - 1];
        float n = magnitudes[fft_index + 1];
        double maxMagnitude = Math.max(Math.max(f, m), n);

        if (isOctave) {
            float p = magnitudes[fft_index + 2];
            float q = magnitudes[fft_index - 2];
            maxMagnitude = Math.max(Math.max(maxMagnitude, p), q);
        }
        
        return (calDecibel(maxMagnitude) > db);
    }

    /**
     * Checks whether the maximum near fft_index is a real peak by comparing it with the bins two
     * away; fft_index must be at least 5 bins from either end of magnitudes.
     */
    public boolean kissFFTPeak (float[] magnitudes, int fft_index, double maxMagnitude) {

        double c = maxMagnitude;
        double l = magnitudes[fft_index - 2];
        double r = magnitudes[fft_index + 2];

        boolean maxPeak = false;

        // Above both neighbours is a peak and below both is not. If only the left side is higher,
        // the largest of bins −2 to −4 must exceed bin −5; otherwise the right side is checked the
        // same way.
        if (c > l && c > r) {
            maxPeak = true;

        }else if (c < l && c < r) {
            maxPeak = false;
        }else if (c < l) {

            double arr[] = {l, magnitudes[fft_index - 3], magnitudes[fft_index - 4]};

            double max = arr[0];
            for (int i = 0; i < arr.length; i++) {
                if (max < arr[i]) {
                    max = arr[i];
                }
            }

            if (max > magnitudes[fft_index-5]) {
                maxPeak = true;
            } else {
                maxPeak = false;
            }

        }else {

            double arr[] = {r, magnitudes[fft_index + 3], magnitudes[fft_index + 4]};

            double max = arr[0];
            for (int i = 0; i < arr.length; i++) {
                if (max < arr[i]) {
                    max = arr[i];
                }
            }

            if (max > magnitudes[fft_index + 5]) {
                maxPeak = true;
            } else {
                maxPeak = false;
            }
        }

        return maxPeak;
    }

    /**
     * Same shape as kissFFTPeak, using bins three, four and five away, but it returns a magnitude.
     * That is c when c tops both neighbours, or the larger side value when that side rises above
     * bin ±5, and -1 otherwise. Magnitudes are never negative, so -1 reads as no peak in the
     * caller's ldf > 0 check.
     */
    public double kissFFTFretPeak (float[] magnitudes, int fft_index, double maxMagnitude) {

        double c = maxMagnitude;
        double l = magnitudes[fft_index - 3];
        double r = magnitudes[fft_index + 3];

        double peak = -1;

        if (c > l && c > r) {
            peak = c;

        }else if (c < l && c < r) {
            peak = -1;
        }else if (c < l) {

            double arr[] = {l, magnitudes[fft_index - 4]};

            double max = arr[0];
            for (int i = 0; i < arr.length; i++) {
                if (max < arr[i]) {
                    max = arr[i];
                }
            }

            if (max > magnitudes[fft_index - 5]) {
                peak = max;
            } else {
                peak = -1;
            }

        }else {

            double arr[] = {r, magnitudes[fft_index + 4]};

            double max = arr[0];
            for (int i = 0; i < arr.length; i++) {
                if (max < arr[i]) {
                    max = arr[i];
                }
            }

            if (max > magnitudes[fft_index + 5]) {
                peak = max;
            } else {
                peak = -1;
            }
        }
        return peak;
    }

    /**
     * Computes 20·log10(|m| / 0.0002): a magnitude of 0.02 is 100 times the reference and gives 40
     * dB. A zero magnitude gives negative infinity, which fails every threshold comparison.
     */
    private double calDecibel(double maxMagnitude) {
        double magnitudeLinear = 0.0002;
        double decel = Math.abs(maxMagnitude / magnitudeLinear);
        double db = 20d * Math.log10(decel);
        return db;
    }

    /**
     * Reads the first FFT_SIZE/2 complex bins (interleaved real and imaginary) and scales each
     * modulus by 1/16384. Bin k sits at k × 1.346 Hz, so the array spans 0 to about 22050 Hz.
     */
    private float[] calAmplitude(float[] bufferEnlarged) {
        float magnitudes[] = new float[FFT_SIZE / 2];
        for (int k = 0; k < FFT_SIZE / 2; k++) {
            float r = bufferEnlarged[2 * k];
            float i = bufferEnlarged[2 * k + 1];
            magnitudes[k] = (float) (Math.sqrt(r * r + i * i) / (FFT_SIZE / 2));
        }
        return magnitudes;
    }
    /**
     * Called only from the worker thread, so the listener runs there and not on the UI thread;
     * with no listener set, the result is dropped.
     */
    private void sendMessage(int code, List<Integer> result) {
        if (listener == null) {
            return;
        }
        listener.recognizeFinish(code, result);
    }

    private double calculatePitch(float[] magnitudes, int mMaxIndex) {

//        抛物线插值
        double ratio;
        double n = magnitudes[mMaxIndex - 1];
        double m = magnitudes[mMaxIndex];
        double p = magnitudes[mMaxIndex + 1];
        ratio = 0.5 * (n - p) / (n - 2 * m + p);
        double accurateIndex = mMaxIndex + ratio;
        double frequencry = accurateIndex * ((double) AUDIO_SAMPLE_RATE / FFT_SIZE);
        return frequencry;
    }

    /**
     * Adds to each bin k the largest original magnitude around 2k and around 3k, read from the
     * unmodified input. For example, result[100] = m[100] + max(m[199], m[200]) + max(m[299],
     * m[300], m[301]).
     */
    private static float[] addHarmonics(final float magnitudes[]) {
        float[] result = Arrays.copyOf(magnitudes, magnitudes.length);
        for (int h = 2; h <= 3; h++) {

            float max = 0;
            int pos = 0;

            for (int i = 0; i < magnitudes.length; i++) {
                // Bins whose i/h rounds to the same j form one group; the group's maximum is added
                // to result[pos] when the next group begins.
                int j = (int) Math.round(i / (double) h);
                if (j > pos) {
                    result[pos] = result[pos] + max;
                    max = 0;
                    pos = j;
                }
                max = Math.max(max, magnitudes[i]);
            }
        }
        return result;
    }

    @Override
    public void stop() {
        // Only raises the flag; the worker finishes the frame it is reading and then stops the
        // recorder.
        status = STATUS_STOP;
    }

    @Override
    public void listener(VoiceRecognizeCallBack callback) {
        listener = callback;
    }

    @Override
    public void release() {
        // shutdown() does not interrupt a running task, so the loop is ended here, and the recorder
        // is stopped and freed on the worker thread once the loop has let it go.
        status = STATUS_STOP;
        if (executorService != null) {
            executorService.execute(() -> {
                if (audioRecorder != null) {
                    audioRecorder.stop();
                    audioRecorder.release();
                }
            });
            // shutdown() still runs the cleanup task already queued behind the loop, but the
            // executor takes no new work, so a start() after release() is rejected.
            executorService.shutdown();
        }
    }

    @Override
    public void refreshRecognizeChordData(List<ChordSingleModel> chordData) {
        // Swaps the reference only; the worker uses the new list from its next frame and writes db
        // and timeLine into the given models.
        this.chordData = chordData;
    }

}
