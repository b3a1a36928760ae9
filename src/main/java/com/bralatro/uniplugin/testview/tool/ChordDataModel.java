/*
 * Holds one parsed chord: per-string notes, how many strings must sound, and the first fret shown.
 */
package com.bralatro.uniplugin.testview.tool;

import java.util.List;

public class ChordDataModel {
    public String name;
    public int needPlayNum;
    public List<ChordSingleModel> chordArr;
    public List addFingerArr;
    public int startFret;
}
