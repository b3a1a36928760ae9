/*
 * Holds one string of a chord: its index, fret and finger, the target pitch with the band accepted
 * around it, and fields for timing, level and a height animator.
 */
package com.bralatro.uniplugin.testview.tool;

import android.animation.ValueAnimator;

public class ChordSingleModel {
    // 弦的索引
    public int stingIndex;
    // 是否需要演奏
    public Boolean needPlay;
    // 弦的状态
    public int stringStatus;
    // 品位
    public int fret;
    // 左手指法
    public int fingersNum;
    // 音符播放的时刻
    public int timeLine;
    // 时间戳
    public double timestamp;
    // 音符检测频率
    public double frequencry;
    // 音符检测正确时实际上限频率
    public double highFrequencry;
    // 音符检测正确时实际下限频率
    public double lowFrequencry;
    // 空品频率
    public double emptyFrequercy;
    // 分贝
    public double db;

    public ValueAnimator heightAnimator = null;

}
