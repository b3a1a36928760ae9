package com.bralatro.plugin.tuner.fft.confusion;

import android.widget.TextView;

public class NoteItem {
    // 在表格中存储的音名
    public String tone;

    // 显示的音名
    public String label;

    /**
     * True places the note button in the left column and false in the right.
     */
    public boolean isLeft;

    /**
     * Index within that column. GuzhengPanel uses it to index stringOffsets.
     */
    public int position;
    public int degree;

    // 是否选中了
    public boolean isSelected;

    // 是否调好了
    public boolean isTuned;

    // --- 按钮引用
    public FiveToneKeyHolder noteButton;
    public KeyViewHolder cursor;

    public TextView nameView;

    public ToggleButtonStyler stringButton;
    public CursorView stringCell;
}
