/*
 * Builds the guqin tuner panel from an inflated layout and keeps its on-screen selection in step
 * with a list of NoteItem entries. createView adds seven hidden cursors and seven indicator images
 * to the header ConstraintLayout, plus four left and three right note buttons. Each is positioned
 * against an invisible helper view whose percentage size puts its edge at a fixed coordinate.
 * bindTones must run after createView: it pairs each entry with the cursor and indicator of the
 * same index and with a note button chosen by isLeft and position, then stores the list in
 * toneEntries. Taps, selectToneByName, applyToneState and clearSelection all work through those
 * pairings.
 */
package com.bralatro.plugin.tuner.fft.confusion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.bralatro.plugin.tuner.fft.R;

import java.util.ArrayList;
import java.util.List;

// 古琴音符位置信息
public class GuqinPanel extends BaseToneLayout {
    /**
     * Filled by createView with seven cursors; bindTones attaches cursor i to the tone at list
     * index i.
     */
    public List<KeyViewHolder> guqinCursors;
    /**
     * Four buttons, picked by NoteItem.position when the tone's isLeft is true.
     */
    public List<FiveToneKeyHolder> leftNoteButtons;
    /**
     * Three buttons, picked by NoteItem.position when the tone's isLeft is false.
     */
    public List<FiveToneKeyHolder> rightNoteButtons;
    /**
     * Seven images; bindTones sets image i from the degree of the tone at list index i.
     */
    public List<ImageView> indicatorImages;

    @Override
    public View createView() {
        RelativeLayout layout = (RelativeLayout)
                ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tuner_guqin_layout, null);
        this.rootView = layout;
        ConstraintLayout dragLayout = layout.findViewById(R.id.center_header_image_view);
        // X coordinates of the seven cursors; each is shifted by 110 and divided by 591 below.
        int []cursorPositions = new int[]{270,316, 360,404, 446,490, 534};
        this.guqinCursors = new ArrayList<>();

        for (int i=0; i < 7; i++) {
            // Example: 270 gives (270 - 110) / 591 ≈ 0.271, so the helper's right edge sits at
            // about 27% of the layout width.
            float widthPercentage = (float) (cursorPositions[i] - 110) / 591f;
            float heightPercentageAboveCursor = 0.9460581F;
            View controlView = new View(context);
            int generatedId = View.generateViewId();
            controlView.setId(generatedId);
            // The helper view shows nothing; its percentage width and height make its right and
            // bottom edges mark the cursor's anchor point.
            ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(
                    0,
                    0);
            controlView.setLayoutParams(lp);
            dragLayout.addView(controlView, lp);

            ConstraintSet constraintSet = new ConstraintSet();
            // Pinning the helper to the parent's left and top makes the percentages act as offsets
            // from the top-left corner.
            constraintSet.connect(generatedId, ConstraintSet.LEFT,
                    ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
            constraintSet.connect(generatedId, ConstraintSet.TOP,
                    ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
            constraintSet.constrainPercentWidth(generatedId, widthPercentage);
            constraintSet.constrainPercentHeight(generatedId, heightPercentageAboveCursor);

            // cursor view.
            KeyViewHolder cursor = new KeyViewHolder();
            cursor.context = context;
            RelativeLayout cursorView = (RelativeLayout)
            ((LayoutInflater) cursor.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.cursor_gq_layout, null);
            cursor.label = cursorView.findViewById(R.id.tv);
            cursor.icon = cursorView.findViewById(R.id.img_view);
            cursor.container = cursorView;

            // Added in loop order, so the list index matches the index bindTones uses.
            guqinCursors.add(cursor);

            int id = View.generateViewId();
            cursorView.setId(id); // setId should be called before applying the constraint set.

            ConstraintLayout.LayoutParams cursor_lp = new ConstraintLayout.LayoutParams(
                    0,
                    0);
            cursorView.setLayoutParams(cursor_lp);
            dragLayout.addView(cursorView);

            // The cursor's left edge sits 23dp left of the anchor and its width becomes 46dp
            // below, so it is centered on the anchor; its bottom lines up with the helper's bottom
            // at 94.6% of the layout height.
            constraintSet.connect(id, ConstraintSet.LEFT,
                    generatedId, ConstraintSet.RIGHT, -ViewUtils.dpToPx(this.context, 23));
            constraintSet.connect(id, ConstraintSet.BOTTOM,
                    generatedId, ConstraintSet.BOTTOM, 0);
            constraintSet.applyTo(dragLayout);

            // The final 46x78dp size is set after the constraints are applied; the -23dp start
            // margin matches the connect margin above.
            cursor_lp.setMarginStart(-ViewUtils.dpToPx(this.context, 23));
            cursor_lp.width = ViewUtils.dpToPx(this.context, 46);
            cursor_lp.height = ViewUtils.dpToPx(this.context, 78);
            cursorView.setLayoutParams(cursor_lp);

            // Every cursor starts hidden; selection later shows only the selected tone's cursor.
            ViewUtils.setHidden(true, cursorView);
        }

        rightNoteButtons = new ArrayList<>();
        ConstraintLayout rightDragLayout = rootView.findViewById(R.id.right_btn_view_group);
        leftNoteButtons = new ArrayList<>();
        ConstraintLayout leftDragLayout = rootView.findViewById(R.id.left_btn_view_group);

        // Y coordinates of the button rows; each row also adds 35 per index and subtracts 10, then
        // divides by 1205.
        int []noteButtonPositions = new int[]{121,257,396,530};
        int pad = 35;

        // The left column gets four buttons and the right column three. In bindTones, position
        // must be below 4 for left tones and below 3 for the others.
        for (int i = 0; i < 4; i++) {
            // Example: i = 2 gives (396 + 70 - 10) / 1205 ≈ 0.378 of the column height.
            float heightPercentage = (float) (noteButtonPositions[i] + pad*i - 10) / 1205f;
            addNoteButton(leftDragLayout, heightPercentage, leftNoteButtons, i, true);
        }

        for (int i = 0; i < 3; i++) {
            // Uses the same first three offsets, so the right buttons line up with the first three
            // left buttons.
            float heightPercentage = (float) (noteButtonPositions[i] + pad*i - 10) / 1205f;
            addNoteButton(rightDragLayout, heightPercentage, rightNoteButtons, i, false);
        }

        // Adding indicatorView image views.
        this.indicatorImages = new ArrayList<>();

        // Each pair is an x and a y coordinate for one indicator image, in the units of the 591
        // and 1205 divisors below.
        int[][] indicatorData = {
                new int[]{240,260},
                new int[]{293,253},
                new int[]{347,253},
                new int[]{402,253},
                new int[]{456,253},
                new int[]{510,253},
                new int[]{565,260} };
        for (int i=0; i < 7; i++) {
            float dragLayoutWidth = 591.f;
            float dragLayoutHeight = 1205f;

            int[] indicatorValue = indicatorData[i];

            // x is shifted by 591 - 448 = 143 before dividing; for 240 that gives 97 / 591 ≈
            // 0.164.
            float widthPercentage = (float) (indicatorValue[0] - (dragLayoutWidth - 448f) ) / dragLayoutWidth;
            float heightPercentage = (float) indicatorValue[1] / dragLayoutHeight;

            View controlView = new View(context);
            int generatedId = View.generateViewId();
            controlView.setId(generatedId);
            ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(
                    0,
                    0);
            controlView.setLayoutParams(lp);
            dragLayout.addView(controlView, lp);

            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.connect(generatedId, ConstraintSet.LEFT,
                    ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
            constraintSet.connect(generatedId, ConstraintSet.TOP,
                    ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
            constraintSet.constrainPercentWidth(generatedId, widthPercentage);
            constraintSet.constrainPercentHeight(generatedId, heightPercentage);

            // indicator image.
            ImageView imageView = new ImageView(context);
            // Added in loop order, so bindTones can pair image i with tone i.
            this.indicatorImages.add(imageView);
            int id = View.generateViewId();
            imageView.setId(id); // setId should be called before applying the constraint set.
            imageView.setLayoutParams(new ConstraintLayout.LayoutParams(
                    0,
                    0));
            dragLayout.addView(imageView);

            // The image starts at the helper's right edge with its bottom on the helper's bottom.
            // It is 8.46% of the layout width wide and square through the 1:1 ratio.
            constraintSet.connect(id, ConstraintSet.LEFT,
                    generatedId, ConstraintSet.RIGHT, 0);
            constraintSet.connect(id, ConstraintSet.BOTTOM,
                    generatedId, ConstraintSet.BOTTOM, 0);
            constraintSet.constrainPercentWidth(id, 0.08460237F);
            constraintSet.setDimensionRatio(id, "1:1");
            constraintSet.applyTo(dragLayout);
        }

        // The header text and logo come from the inflated layout; this panel hides the logo.
        this.headerText =  layout.findViewById(R.id.tv);
        this.logoView = layout.findViewById(R.id.header_logo_imageView);
        ViewUtils.setHidden(true, this.logoView);
        return layout;
    }

    /**
     * Handles a tap on a note button. It finds the tone owned by the tapped holder by reference,
     * then selects every entry with that tone and deselects the rest. It shows only the matching
     * cursors, restyles each key with its own tuned flag, and finally notifies the change
     * listener.
     */
    private void onNoteClicked(List<FiveToneKeyHolder> holders, int index, FiveToneKeyHolder holder, View v) {
        // match tone by button
        String tone = "";
        for (NoteItem entry : this.toneEntries) {
            if (entry.noteButton == holder) {
                tone = entry.tone;
                break;
            }
        }

        NoteItem toggled = null;
        for (NoteItem item : toneEntries) {
            // Matching is by tone string, so entries that share a tone are all selected together.
            if (item.tone.equals(tone)) {
                item.isSelected = true;
                ViewUtils.setHidden(false, item.cursor.container);
                item.noteButton.updateKeyState(item.isSelected, item.isTuned);
                toggled = item;
            } else {
                item.isSelected = false;
                ViewUtils.setHidden(true, item.cursor.container);
                item.noteButton.updateKeyState(item.isSelected, item.isTuned);
            }
        }

        // Passes the last matching entry; the trailing arguments are the same constants
        // GuzhengPanel passes for a string tap.
        changeListener.onSwitchChanged(toggled, false, true, 1);
    }

    public GuqinPanel(Context context) {
        super(context);
    }

    /**
     * Requires createView to have run. tones.size() must not exceed seven, because guqinCursors
     * and indicatorImages hold seven each and get(i) throws past that.
     */
    @Override
    public void bindTones(List<NoteItem> tones) {
        for (int i = 0; i < tones.size(); i++) {
            NoteItem instance = tones.get(i);
            // The cursor and indicator are chosen by list index, while the note button below is
            // chosen by isLeft and position.
            instance.cursor = guqinCursors.get(i);
            int index = instance.degree;
            instance.cursor.label.setText(instance.label);
            // getDrawableId returning 0 means no drawable was found, and the icon is left unchanged.
            int id = ViewUtils.getDrawableId(instance.cursor.context, (String.format("five_tone_b_%d", index)));
            if (id != 0)
                instance.cursor.icon.setImageResource(id);

            int pos = instance.position;
            // isLeft picks the left column, otherwise the right. position indexes within that
            // column.
            FiveToneKeyHolder selectedBtn = !instance.isLeft ? rightNoteButtons.get(pos) : leftNoteButtons.get(pos);
            // The button takes the tone's label and degree and is reset to unselected and untuned.
            selectedBtn.keyLabel.setText(instance.label);
            selectedBtn.index = instance.degree;
            selectedBtn.updateKeyState(false, false);
            instance.noteButton = selectedBtn;

            ImageView btn = indicatorImages.get(i);
            // getIdentifier returns 0 when no drawable has that name; in that case the indicator
            // keeps its current image.
            id = context.getResources().getIdentifier(String.format("five_q_%d", instance.degree), "drawable",
                    context.getPackageName());
            if (id != 0)
                btn.setImageResource(id);
        }

        // Stored last; the tap and selection methods walk this list, so they see only the tones
        // bound here.
        this.toneEntries = tones;
    }

    /**
     * Hides every cursor and draws every key as unselected and untuned; each item's isTuned field
     * is left as it was.
     */
    @Override
    public void clearSelection() {
        for (NoteItem item: this.toneEntries) {
            item.isSelected = false;
            ViewUtils.setHidden(true, item.cursor.container);
            item.noteButton.updateKeyState(false, false);
        }
    }

    /**
     * Mirroring has no effect on this panel.
     */
    @Override
    public void setMirrored(Boolean mirrored) {

    }

    /**
     * Reflects one entry's flags without touching the others: the cursor is visible only when
     * selected, and the key is styled by both flags.
     */
    @Override
    public void applyToneState(NoteItem instance) {
        ViewUtils.setHidden(instance.isSelected ? false: true, instance.cursor.container);
        instance.noteButton.updateKeyState(instance.isSelected, instance.isTuned);
    }

    /**
     * Selects by tone name the same way a tap does, but does not call the change listener.
     */
    @Override
    public void selectToneByName(NoteItem instance) {
        for (NoteItem item: this.toneEntries) {
            if (item.tone.equals(instance.tone)) {
                item.isSelected = true;
                ViewUtils.setHidden(false, item.cursor.container);
                item.noteButton.updateKeyState(item.isSelected, item.isTuned);
                instance = item;
            } else {
                item.isSelected = false;
                ViewUtils.setHidden(true, item.cursor.container);
                item.noteButton.updateKeyState(item.isSelected, item.isTuned);
            }
        }
    }

    /**
     * Adds one tappable note button to a column. A helper pinned left, top and right gets 10%
     * width, so it is centered, and gets a percentage height. The button hangs from the helper's
     * bottom, pulled up 32dp and sized 64x42dp. The left and right columns inflate different
     * layouts, and the holder is appended to holders in call order.
     */
    public void addNoteButton(ConstraintLayout dragLayout, float heightPercentage, List<FiveToneKeyHolder> holders,
                               int i, Boolean isLeft) {

        View controlView = new View(context);
        int generatedId = View.generateViewId();
        controlView.setId(generatedId);
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(
                0,
                0);
        controlView.setLayoutParams(lp);
        dragLayout.addView(controlView, lp);

        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.connect(generatedId, ConstraintSet.LEFT,
                ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraintSet.connect(generatedId, ConstraintSet.TOP,
                ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraintSet.connect(generatedId, ConstraintSet.RIGHT,
                ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        constraintSet.constrainPercentWidth(generatedId, 0.1F);
        constraintSet.constrainPercentHeight(generatedId, heightPercentage);

        // note button.
        FiveToneKeyHolder noteBtn = new FiveToneKeyHolder();
        noteBtn.context = context;
        noteBtn.isLeft = isLeft;

        RelativeLayout noteLayout = (RelativeLayout)
                ((LayoutInflater) noteBtn.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(isLeft ? R.layout.gu_qin_note_layout :
                                R.layout.gu_qin_note_right_layout, null);
        noteBtn.keyImage = noteLayout.findViewById(R.id.bg_img_view);
        noteBtn.keyLabel = noteLayout.findViewById(R.id.five_tone);
        noteBtn.toneImage = noteLayout.findViewById(R.id.five_tone_img_view);
        noteBtn.container = noteLayout;
        // The listener captures this holder, so onNoteClicked can map the tap back to its NoteItem
        // by reference.
        noteLayout.setOnClickListener((v) -> onNoteClicked(holders,i, noteBtn, v));
        noteLayout.setClickable(true);

        int noteLayoutId = View.generateViewId();
        noteLayout.setId(noteLayoutId); // setId should be called before applying the constraint set.

        ConstraintLayout.LayoutParams note_lp = new ConstraintLayout.LayoutParams(
                0,
                0);
        noteLayout.setLayoutParams(note_lp);
        dragLayout.addView(noteLayout);

        constraintSet.connect(noteLayoutId, ConstraintSet.LEFT,
                generatedId, ConstraintSet.LEFT, 0);
        constraintSet.connect(noteLayoutId, ConstraintSet.TOP,
                generatedId, ConstraintSet.BOTTOM, 0);
        constraintSet.connect(noteLayoutId, ConstraintSet.RIGHT,
                generatedId, ConstraintSet.RIGHT, 0);
        constraintSet.applyTo(dragLayout);

        note_lp.setMargins(0, -ViewUtils.dpToPx(context, 32), 0,0);
        note_lp.width=ViewUtils.dpToPx(context, 64);
        note_lp.height=ViewUtils.dpToPx(context, 42);
        noteLayout.setLayoutParams(note_lp);

        holders.add(noteBtn);
    }
}
