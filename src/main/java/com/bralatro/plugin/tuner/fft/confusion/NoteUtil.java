/*
 * Converts note names such as "C#4" into MIDI numbers, frequencies and scale-degree buckets.
 * midiNumber is the base for both other methods: noteFrequency scales the A4 reference by the MIDI
 * distance from 69, and intervalIndices reduces each note to a pitch class relative to a root.
 */
package com.bralatro.plugin.tuner.fft.confusion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NoteUtil {
    /**
     * 音名及升降号对应的半音偏移
     */
    public static HashMap<Character, Integer> noteOffsets = new HashMap<Character, Integer>() {{
        put('C', 0); put('D', 2); put('E', 4);
        put('F', 5); put('G', 7); put('A', 9);
        put('B', 11); put('#', 1); put('b', -1);
    }};

    /**
     * 根据音名和基准音 A4 的频率计算该音的频率
     */
    public static double noteFrequency(String pitch, int baseFrequency) {
        int midiNum = midiNumber(pitch);
        // Equal temperament around A4 = 69: with base 440, "A5" (81) gives 440 / 2^-1 = 880.
        double term = (69 - midiNum) / 12.0;
        return baseFrequency / Math.pow(2, term);
    }

    /**
     * 将音名（如 "C#4"）转换为 MIDI 编号
     */
    public static int midiNumber(String note) {
        // Starts at 12 and adds each character's value: letters and accidentals come from
        // noteOffsets, and digits are multiplied by 12. "C#4" gives 12 + 0 + 1 + 48 = 61, and "A4"
        // gives 69. A character missing from the map unboxes null and throws NullPointerException.
        int result = 12;
        for (int i = 0; i < note.length(); i++) {
            char current = note.charAt(i);
            result += Character.isDigit(current) ? Character.getNumericValue(current) * 12 : noteOffsets.get(current);
        }
        return result;
    }

    /**
     * 计算每个音相对主音的音级序号（0~4）
     */
    public static List<Integer> intervalIndices(List<String> pitches, String note) {
        int root = midiNumber(note) % 12;
        ArrayList<Integer> positions = new ArrayList<>();
        for (int i = 0; i < pitches.size(); i++) {
            int offset = (midiNumber(pitches.get(i)) % 12) - root;
            if (offset < 0) offset += 12;
            int indexValue;
            // Offsets 0 and 1 map to 0. For root C, "E4" has offset 4 and gets index 2, and "B3"
            // has offset 11 and gets index 4.
            switch (offset) {
                case 2: case 3: indexValue = 1; break;
                case 4: case 5: case 6: indexValue = 2; break;
                case 7: case 8: indexValue = 3; break;
                case 9: case 10: case 11: indexValue = 4; break;
                default: indexValue = 0; break;
            }
            positions.add(indexValue);
        }
        return positions;
    }
}
