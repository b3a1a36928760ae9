/*
 * Captures mono float audio from the microphone at 44100 Hz on one background thread and reports
 * pitch readings to pitchListener. start creates the recorder once and queues recordLoop. release
 * clears state so the loop exits, then stops and frees the recorder on that same thread. The mode
 * picks the method for each buffer: MODE_STRING gates on loudness and YIN before FFT peak
 * analysis, MODE_REAL locks with YIN and then tracks with the FFT, and any other mode uses YIN
 * alone with an adaptive confidence and octave correction. Published values above 0 are hertz,
 * while -1 means silence or no pitch and -2 a rejected reading.
 */
package com.bralatro.plugin.tuner.fft.confusion;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;
import android.widget.Toast;

import be.tarsos.dsp.pitch.PitchDetectionResult;
import be.tarsos.dsp.pitch.Yin;
import be.tarsos.dsp.util.fft.FloatFFT;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.DoubleConsumer;

public class PitchTuner implements TunerAnalyzer {

    /**
     * 1 while recordLoop should keep running and 0 otherwise; it is volatile so the loop thread
     * sees release() clear it, and start checks it to avoid queuing a second loop.
     */
    public volatile int state = 0;//当前录音状态
    /**
     * Read on every pass, so a change takes effect with the next buffer; values other than
     * MODE_STRING and MODE_REAL take the YIN-only branch.
     */
    public int mode = MODE_STRING;//当前应用模式
    private static final int MODE_STRING = 0;//模式——拉弦值
    private static final int MODE_REAL = 1;//模式——真实频率值


    /***************变量区***************/
    public boolean isPitchLock = false;//是否识别到稳定的音高
    public AudioRecord recorder = null;
    /**
     * Last result: hertz above 0, -1 for silence or no pitch, -2 for a rejected reading. The FFT
     * paths and the octave correction compare new readings with it.
     */
    public double currentFreq = -1.0f;//当前的音高，负值表示没有识别到音高
    /**
     * Previous logEnergy value, used to spot a fading sound before octave correction.
     */
    public double lastSoundStrength = 0.0f;//上一次的声音强度
    /**
     * Used only by the YIN-only branch: the threshold of the last accepted reading, reset to 0.8
     * after a miss.
     */
    public double confidenceThreshold = 0.8;//真实频率值识别的精确度阀值,值越大表示越精确
    /**
     * YIN-only branch: -1 after a miss, otherwise a count of steady buffers up to 6, each lowering
     * the confidence needed by 0.02.
     */
    public int stablePitchDelay = 0; //拉弦识别时稳定音高延迟。

    /***************常量区***************/
    private static final int sampleRate = 44100;//定义采样率
    private static final int fftLength = 32768;//定义基础FFT大小
    /**
     * 8192 samples per read, about 186 ms at 44100 Hz, zero-padded to fftLength for the FFT.
     */
    private final int BUFFER_SIZE = fftLength / 4;
    /**
     * FloatFFT.realForwardFull needs an array twice the FFT size, 65536 floats, to hold the full
     * complex result as re/im pairs.
     */
    private final int largeFFTLength = fftLength * 2;//定义FFT输入数据大小

    /***************数据区***************/
    public final float[] buffer = new float[BUFFER_SIZE];//data 是录音的数据
    /**
     * YIN over the same 8192-sample buffer with threshold 0.5; the probability it reports is
     * checked separately in recordLoop.
     */
    public final Yin yinDetector = new Yin(sampleRate, BUFFER_SIZE, 0.5);

    public final FloatFFT fft = new FloatFFT(fftLength);
    public DoubleConsumer pitchListener;

    /**
     * A single thread, so recordLoop and the cleanup task from release run one after the other in
     * the order queued.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public void start() {
        // The recorder is built once per instance. On an unsupported format a toast is shown and
        // state stays unchanged, so no loop starts.
        if (recorder == null) {
            int bufferSize = AudioRecord.getMinBufferSize(sampleRate,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_FLOAT);
            if (bufferSize == AudioRecord.ERROR || bufferSize == AudioRecord.ERROR_BAD_VALUE) {
                ViewUtils.toast.setText("录音格式不支持！");
                ViewUtils.toast.setDuration(Toast.LENGTH_LONG);
                ViewUtils.toast.show();
                return;
            }

            // The size is in bytes: with 4-byte floats, 32768 bytes hold 8192 samples, which is
            // one full read.
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,//声音来源麦克风
                    sampleRate,//采样率，CD质量
                    AudioFormat.CHANNEL_IN_MONO,//单声道
                    AudioFormat.ENCODING_PCM_FLOAT,//音频格式为PCM_FLOAT
                    Math.max(bufferSize, fftLength));//缓冲区大小
        }
        if (state == 1) {
            return;
        }
        state = 1;
        // After release has shut the executor down, this call throws RejectedExecutionException,
        // so an instance cannot be restarted.
        executor.execute(this::recordLoop);
    }

    /**
     * Ends the recording loop, then stops and frees the recorder on this engine's thread once the
     * loop has let it go, and shuts that thread down.
     */
    public void release() {
        state = 0;
        executor.execute(() -> {
            if (recorder != null) {
                recorder.stop();
                recorder.release();
            }
        });
        executor.shutdown();
    }

    /**
     * Runs on the executor thread until state leaves 1. Each pass blocks until 8192 new samples
     * arrive, so release takes effect only after the current read returns.
     */
    private void recordLoop() {
        recorder.startRecording();
        while (state == 1) {
            recorder.read(buffer, 0, buffer.length, AudioRecord.READ_BLOCKING);
            if (mode == MODE_STRING) {
                //判断声音是否足够大,不够大就直接过滤
                if (!isPitchLock) {
                    // Quieter than -45 dBFS counts as no pitch without running YIN; an RMS of
                    // 0.005, for example, is about -46 dB.
                    if (getSoundStrength(buffer) < -45) {
                        currentFreq = -1;
                        publish(-1);
                        continue;
                    }
                    PitchDetectionResult result = yinDetector.getPitch(buffer);
                    Log.i("FAFA", String.format("%f -- %f", result.getPitch(), result.getProbability()));
                    //确认识别到可信的音高
                    if (result.getPitch() > 0 && result.getProbability() >= 0.8) {
                        isPitchLock = true;
                        if (result.getProbability() >= 0.95) {
                            currentFreq = result.getPitch();
                            analyzeSpectrum();
                        }
                        continue;
                    }
                    currentFreq = -1;
                    publish(-1);
                    continue;
                }
                analyzeSpectrum();
            } else
                //采用FFT谱分析
                if (mode == MODE_REAL) {
                    // Here YIN only needs a positive pitch to lock, and nothing is published until
                    // it does.
                    if (!isPitchLock) {
                        PitchDetectionResult pitch = yinDetector.getPitch(buffer);
                        if (!(pitch.getPitch() > 0)) {
                            continue;
                        }
                        isPitchLock = true;
                    }
                    trackPitch();
                } else {
                    PitchDetectionResult pitch = yinDetector.getPitch(buffer);
                    //处理拉弦延迟
                    if (currentFreq > 0 && confidenceThreshold >= 0.8 && stablePitchDelay == -1) {
                        stablePitchDelay = 0;
                    }
                    //当声音稳定时，可以允许误差调小
                    double threshold;
                    // The threshold steps 0.80, 0.78, 0.76 and so on down to 0.68, where the delay
                    // stops at 6.
                    if (stablePitchDelay >= 0) {
                        threshold = 0.8 - 0.02 * stablePitchDelay;
                        if (stablePitchDelay <= 5) {
                            stablePitchDelay++;
                        }
                    } else {
                        threshold = 0.8;
                    }
                    //找寻当前频率值
                    float detectedFreq = pitch.getProbability() >= threshold && pitch.getPitch() > 0
                            ? pitch.getPitch() : -2;
                    //计算当前声音的强度
                    double soundStrength = logEnergy(buffer);
                    if (detectedFreq > 0) {
                        double freq = detectedFreq;

                        //声音变弱且与上次频率相差较大时，做倍频校正
                        if (!(currentFreq < 0) && lastSoundStrength > soundStrength
                                && !(Math.abs(currentFreq - freq) < 20)) {
                            // When the sound fades and the new pitch is at least 20 Hz from the
                            // last, the higher one is kept if it lies within 5 Hz of n (up to 8)
                            // times the lower. For example, last 440 and new 219.8 give ratio
                            // 2.0018, n = 2 and 440 - 439.6 = 0.4, so freq becomes 440, because
                            // min * (big / min) equals the higher value.
                            double bigFreq = Math.max(currentFreq, freq);
                            freq = Math.min(currentFreq, freq);
                            double ratio = bigFreq / freq;
                            double n = Math.floor(ratio);
                            if (n <= 8 && Math.abs(bigFreq - n * freq) <= 5) {
                                freq *= ratio;
                            }
                        }
                        currentFreq = freq;
                        confidenceThreshold = threshold;
                    } else {
                        // A miss resets the confidence and the delay, so the next run starts again
                        // at 0.8.
                        confidenceThreshold = 0.8;
                        currentFreq = -2;
                        stablePitchDelay = -1;
                    }
                    lastSoundStrength = soundStrength;
                    // This branch publishes on every buffer, -2 on a miss.
                    publish(currentFreq);
                }
        }
        // The loop thread stops capture here; freeing the recorder is left to the task that
        // release queues.
        recorder.stop();
    }

    /**
     * 把识别到的音高回调给监听者
     */
    public final void publish(double frequency) {
        // The field is read once so the null check and the call see the same listener; the
        // listener runs on the recording thread.
        DoubleConsumer listener = pitchListener;
        if (listener == null) return;
        listener.accept(frequency);
    }

    /**
     * 音高已锁定时，用FFT谱分析跟踪音高
     */
    public final void trackPitch() {
        //请求64K 输出
        float[] spectrumData = Arrays.copyOf(buffer, largeFFTLength);
        // The copy pads 8192 samples with zeros to 65536 floats. realForwardFull reads the first
        // 32768 as real input and writes 32768 complex bins as re/im pairs, each bin 44100 /
        // 32768, about 1.346 Hz wide.
        fft.realForwardFull(spectrumData);
        float[] enhancedSpectrum = toMagnitude(spectrumData);
        enhancedSpectrum = harmonicEnhance(enhancedSpectrum);

        int peakIndex = argMax(enhancedSpectrum);
        // A peak at either end lacks a neighbour for interpolatePeak, so it is reported as -1
        // without touching the lock.
        if (peakIndex == 0 || peakIndex == enhancedSpectrum.length - 1) {
            publish(-1);
            return;
        }
        //计算傅里叶峰值
        double actual = interpolatePeak(enhancedSpectrum, peakIndex);
        // Peak level in dB relative to 0.0002; with the 12 dB floor, a magnitude below about
        // 0.0002 * 3.98, roughly 0.0008, is rejected.
        double soundStrength = Math.log10(Math.abs(enhancedSpectrum[peakIndex] / 0.0002)) * 20;
        //如果音频强度太小，或者与上次频率差得太多，视为过滤
        if (soundStrength < 12 || (currentFreq > 0 && Math.abs(actual - currentFreq) > 12)) {
            // Clearing the lock sends the next buffer back to the YIN check in MODE_REAL.
            isPitchLock = false;
            currentFreq = -2;
            publish(-2);
        } else {
            currentFreq = actual;
            publish(actual);
        }

    }

    /**
     * 分析功率谱
     */
    public final void analyzeSpectrum() {
        //请求64K 输出
        float[] spectrumData = Arrays.copyOf(buffer, largeFFTLength);
        fft.realForwardFull(spectrumData);
        float[] enhancedSpectrum = toMagnitude(spectrumData);
        enhancedSpectrum = harmonicEnhance(enhancedSpectrum);

        int peakIndex = argMax(enhancedSpectrum);
        if (peakIndex == 0 || peakIndex == enhancedSpectrum.length - 1) {
            publish(-1);
            return;
        }
        //计算傅里叶峰值
        double actual = interpolatePeak(enhancedSpectrum, peakIndex);
        double soundStrength = Math.log10(Math.abs(enhancedSpectrum[peakIndex] / 0.0002)) * 20;
        // Energy of the time samples, not of the spectrum, drives both the fading test and the
        // final gate.
        double logEnergy = logEnergy(buffer);

        //声音变弱时做倍频校正
        if (lastSoundStrength > logEnergy && currentFreq > 0 && actual != 0 && Math.abs(actual - currentFreq) > 12) {

            // Correction runs only when energy has dropped since the last call and the peak moved
            // more than 12 Hz from the last pitch.
            if (actual > currentFreq) {
                // Example: previous 220 Hz, new 441 Hz gives ratio 2. Since 440 is within 12 Hz of
                // 441, actual becomes 220.5.
                double ratio = Math.round(actual / currentFreq);
                double maybe = currentFreq * ratio;
                double minus = Math.abs(actual - maybe);
                if (minus < 12) {
                    actual = actual / ratio;
                }
            } else {

                // The peak fell below the last pitch. For example, last 440 and peak 146.9 give
                // ratio round(2.995) = 3 and maybe 440.7, within 12 Hz, so actual becomes 440.7.
                double ratio = Math.round(currentFreq / actual);
                double maybe = actual * ratio;
                double minus = Math.abs(currentFreq - maybe);
                if (minus < 12) {
                    actual = maybe;
                }
            }

        }
        // Stored before the gate, so the next call compares with this buffer's energy even if this
        // reading is rejected.
        lastSoundStrength = logEnergy;
        //如果音频强度太小，或者差的超过最大阀值，视为过滤
        if (soundStrength < 12 || (currentFreq > 0 && Math.abs(actual - currentFreq) > 10) || logEnergy < -0.8) {
            // Rejected when the peak is under 12 dB, the corrected peak is more than 10 Hz from
            // the last pitch, or the sum of squares is below 10^-0.8, about 0.158. The lock is
            // then cleared so MODE_STRING returns to its loudness and YIN checks.
            isPitchLock = false;
            currentFreq = -2;
            publish(-2);
        } else {
            currentFreq = actual;
            publish(actual);
        }
    }

    /**
     * 计算声音的强度（分贝）
     */
    private double getSoundStrength(float[] buffer) {
        //debug-声压数据
        double sum = 0;
        // 20 * log10 of the RMS: an RMS of 0.1 gives -20 dB, and an all-zero buffer gives negative
        // infinity, which the -45 check also rejects.
        for (float v : buffer) {
            sum += (v * v);
        }
        double g = Math.sqrt(sum / buffer.length);
        Log.d("FAFA", "声压数据" + 20 * Math.log10(g));
        return 20 * Math.log10(g);
    }

    /**
     * 计算FFT结果的幅度谱
     */
    public final float[] toMagnitude(float[] fftData) {
        // Keeps the first 16384 bins, covering 0 to 22050 Hz (for real input the upper half
        // mirrors them), and divides each magnitude by 16384; bin i stands for i * 1.346 Hz.
        float[] real = new float[fftLength >> 1];
        for (int i = 0; i < real.length; ++i) {
            float v1 = fftData[2 * i];
            float v2 = fftData[2 * i + 1];
            real[i] = (float) (Math.sqrt(v1 * v1 + v2 * v2) / real.length);
        }
        return real;
    }

    /**
     * 谐波增强
     */
    public static float[] harmonicEnhance(float[] spectrum) {
        // For n = 2 and 3, bins are grouped by round(i / n) and each group's maximum in the input
        // is added to out at that index. out[t] therefore gains max(s[2t-1], s[2t]) and
        // max(s[3t-1], s[3t], s[3t+1]), so a bin also carries the peaks near twice and three times
        // its index. Both passes read spectrum, not out, so they stay independent, and the last
        // group of each pass is never added.
        float[] out = Arrays.copyOf(spectrum, spectrum.length);
        for (int n = 2; n <= 3; ++n) {
            float max = 0;
            int t0 = 0;
            for (int i = 0; i < spectrum.length; ++i) {
                int t = (int) Math.round((double) i / n);
                if (t > t0) {
                    out[t0] += max;
                    max = 0;
                    t0 = t;
                }
                max = Math.max(max, spectrum[i]);
            }
        }
        return out;
    }

    /**
     * 计算对数能量
     */
    public final double logEnergy(float[] data) {
        // log10 of the sum of squares, not a mean, so it grows with buffer length; an all-zero
        // buffer returns 0 rather than negative infinity.
        double sum = 0;
        for (float v : data) {
            sum += v * v;
        }
        return sum > 0 ? Math.log10(sum) : 0;
    }

    /**
     * 获取最大值的index,
     */
    public final int argMax(float[] data) {
        // Returns 0 for null or empty input, and on ties the first index wins; callers treat index
        // 0 as no peak.
        if (data == null || data.length == 0) {
            return 0;
        }

        int index = 0;
        float max = data[index];
        for (int i = 1; i < data.length; ++i) {
            float v = data[i];
            if (v > max) {
                max = v;
                index = i;
            }
        }
        return index;
    }

    /**
     * 计算当前的频率
     */
    public final double interpolatePeak(float[] data, int index) {
        //频率分辨率 44100 / 32768
        double coeff = 1.3458251953125;
        // Fits a parabola through the peak and its two neighbours, with p the vertex offset in
        // bins. For example, 2 and 3 around 4 at index 100 give p = (2 - 3) * 0.5 / (2 - 8 + 3),
        // about 0.167, so 100.167 * 1.3458 is about 134.8 Hz. index must lie from 1 to length - 2.
        double alpha = data[index - 1];
        double beta = data[index];
        double gamma = data[index + 1];
        double p = (alpha - gamma) * 0.5 / (alpha - 2.0 * beta + gamma);
        return coeff * (index + p);
    }

}
