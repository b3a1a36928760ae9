/*
 * Turns a chord text of space-separated tokens into a ChordDataModel, working out for each string
 * the pitch it should sound and the band of pitches accepted around it. parseChordData takes the
 * name and the tokens after "frets" and "fingers", then analysisName builds one ChordSingleModel
 * per string from open-string MIDI numbers and equal-tempered tuning. It also draws a random chord
 * unlike the previous one and tests a ukulele note against the open strings.
 */
package com.bralatro.uniplugin.testview.tool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class ChordRecTool {

    /**
     * Open-string MIDI numbers in the order fret tokens are read: guitar E2 (40) up to E4 (64),
     * ukulele G, C, E, A.
     */
    public static int [] guitarMidi = {40, 45, 50, 55, 59, 64};
    public static int [] ukleleMidi = {67, 60, 64, 69};
    public static ChordDataModel parseChordData(String inputString){
        // 移除大括号
        String cleanedString = inputString.replace("{", "").replace("}", "");
        // 将字符串拆分为数组
        String[] elements = cleanedString.split(" ");
        // The name is the second token; the first is skipped.
        String chordName = elements[1];

        // indexOf gives -1 when the word is absent, which becomes index 0.
        int startIndex = Arrays.asList(elements).indexOf("frets") + 1;
        int fingersStartIndex = Arrays.asList(elements).indexOf("fingers") + 1;
        int chordStingNum;
        // Expects the layout "x name frets f1 f2 f3 f4 fingers", so "fingers" at index 7 means
        // four strings; any other position is read as six.
        if(fingersStartIndex == 8){
            chordStingNum = 4;
        }else{
            chordStingNum = 6;
        }

        // 获取frets数组
        ArrayList<String> frets = new ArrayList<String>();
        // Too few tokens after the keyword throw ArrayIndexOutOfBoundsException.
        for (int i = startIndex; i < startIndex + chordStingNum; i++) {
            frets.add(elements[i]);
        }
        // 获取fingers
        ArrayList<String> fingers = new ArrayList<String>();
        for (int i = fingersStartIndex; i < fingersStartIndex + chordStingNum; i++) {
            fingers.add(elements[i]);
        }
        // 获取add
        ArrayList<String> addFingerArr = new ArrayList<String>();
        for (int i = 0; i < elements.length; i++) {
            if(elements[i].equals("add:")){
                if(i+6 < elements.length){
                    String stringIndexs = elements[i+2];
                    String fret = elements[i+4];
                    String fingerIndex = elements[i+6];
                }
            }
        }
        // 解析数据模型
        return analysisName(chordName, frets, fingers, addFingerArr);
    }

    /**
     * Token i describes string frets.size() - i, so on guitar the first token becomes string 6.
     */
    public static ChordDataModel analysisName(String name, ArrayList<String> frets, ArrayList<String> fingers, ArrayList<String> addFingerArr){
        ChordDataModel dataModel = new ChordDataModel();
        dataModel.name = name;
        dataModel.chordArr = new ArrayList<ChordSingleModel>();
        int maxFeret = 1;
        int needPlayNum = 0;
        for (int i = 0; i < frets.size(); i++) {
            String simpleFeret = frets.get(i);
            ChordSingleModel singleModel = new ChordSingleModel();
            singleModel.stingIndex = frets.size() - i;
            // A token that is not an integer leaves the string unplayed, with its fret and pitch
            // fields at 0.
            if(isNumeric(simpleFeret)){
                singleModel.needPlay = true;
                needPlayNum += 1;
                singleModel.fret = Integer.parseInt(simpleFeret);
                singleModel.frequencry = stringFretsToFrequercy(frets.size() == 6, i, singleModel.fret);
                double highFrequ = stringFretsToFrequercy(frets.size() == 6, i, singleModel.fret+1);
                double lowFrequ = stringFretsToFrequercy(frets.size() == 6, i, singleModel.fret-1);
                // The band reaches halfway to each neighbouring semitone: guitar index 5 at fret 0
                // (E4, 329.63 Hz) accepts about 320.38 to 339.43 Hz.
                singleModel.lowFrequencry = singleModel.frequencry - (singleModel.frequencry - lowFrequ) / 2.0;
                singleModel.highFrequencry = singleModel.frequencry + (highFrequ - singleModel.frequencry) / 2.0;

                singleModel.emptyFrequercy = stringFretsToFrequercy(frets.size() == 6, i, 0);
                // The finger token at the same position must be an integer, or parseInt throws
                // NumberFormatException.
                singleModel.fingersNum = Integer.parseInt(fingers.get(i));
                if(singleModel.fret > maxFeret){
                    maxFeret = singleModel.fret;
                }
            }else{
                singleModel.needPlay = false;
            }
            dataModel.chordArr.add(singleModel);
        }
        dataModel.needPlayNum = needPlayNum;
        // At least 2 strings are required even when fewer are played.
        if(needPlayNum < 2){
            dataModel.needPlayNum = 2;
        }
        dataModel.addFingerArr = addFingerArr;
        // Frets 1 to 4 are shown while every played fret fits; otherwise four frets end at the
        // highest, e.g. max fret 7 gives start 4.
        if(maxFeret <= 4){
            dataModel.startFret = 1;
        }else{
            dataModel.startFret = maxFeret - 3;
        }
        return dataModel;
    }

    /**
     * Accepts anything Integer.parseInt accepts, including signed values such as "-1"; null and
     * non-integers give false.
     */
    public static boolean isNumeric(String str) {
        if (str == null) {
            return false;
        }
        try {
            Integer.parseInt(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static double stringFretsToFrequercy(Boolean isGuitar, int index, int fret){
        // index must fit the chosen table: 0 to 5 for guitar, 0 to 3 for ukulele.
        int stringBaseNum = isGuitar ? guitarMidi[index] : ukleleMidi[index];
        int midiTone = stringBaseNum + fret;
        return midiToneToFrequercy(midiTone);
    }

    /**
     * 判断是否是空品频率
     */
    public static boolean judgeEmptyUkeleleFre(int stringIndex, int emptyFret){
        // Returns true when the note matches none of the four open strings; string index 1 (60) at
        // fret 4 gives 64, an open string, so false.
        int midiValue = ukleleMidi[stringIndex] + emptyFret;
        boolean isEmpty = true;
        for (int i = 0; i < ukleleMidi.length; i++) {
            if (midiValue == ukleleMidi[i]){
                isEmpty = false;
                break;
            }
        }
        return isEmpty;
    }

    private static double midiToneToFrequercy(int midiTone){
        // MIDI 69 is 440 Hz and every 12 steps doubles it, so MIDI 57 gives 220 Hz.
        return 440 * Math.pow(2.0, (midiTone - 69) / 12.0);
    }

    public static ChordDataModel getRandomChord(List<ChordDataModel> courseArr, ChordDataModel tempCourse){
        // A single-entry list returns that entry without checking tempCourse; the list must not be
        // empty.
        if(courseArr.size() <= 1){
            return courseArr.get(0);
        }
        Random random = new Random();
        ChordDataModel courseModel;
        // Redraws while the pick equals tempCourse, which for ChordDataModel means the same
        // object, as it does not override equals.
        do {
            // 生成一个随机索引
            int randomIndex = random.nextInt(courseArr.size());
            courseModel = courseArr.get(randomIndex);
        } while (tempCourse != null && courseModel.equals(tempCourse)); // 确保不重复

        return courseModel;
    }
}
