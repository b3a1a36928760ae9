/*
 * Builds the guzheng tuner panel: a scrollable layout with one hidden cursor and one hidden string
 * button for each entry of stringOffsets, placed at that vertical pixel offset. The string buttons
 * stay hidden until playScaleIntro animates the background image and then reveals them; the
 * selection methods call it first, and its flag stops it from running again. bindTones pairs tones
 * with cursors and buttons by index. Selecting a tone shows its cursor, slides its button right
 * and slides the previously selected one back. Taps and applyToneState also scroll the selected
 * string toward the middle.
 */
package com.bralatro.plugin.tuner.fft.confusion;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bralatro.plugin.tuner.fft.R;

import java.util.ArrayList;
import java.util.List;

// 古筝音符位置信息
public class GuzhengPanel extends BaseToneLayout {

    /**
     * Found in createView; scrollToString animates its scrollY.
     */
    public ScrollView scrollView;
    public List<ToggleButtonStyler> stringButtons;
    /**
     * playScaleIntro sets this and returns early while it is true.
     */
    public Boolean isScaleShown = false;

    /**
     * Vertical pixel offsets of the 21 strings; cursors, buttons and scroll targets are all placed
     * from these values by string index.
     */
    public int[] stringOffsets = new int[] {270, 406,541, 687,826, 967,1113, 1244,
            1384, 1522, 1682, 1819, 1962, 2122, 2272, 2411, 2564, 2704, 2836, 2980, 3120};

    @Override
    public View createView() {
        RelativeLayout layout = (RelativeLayout)
                ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tuner_gz_layout, null);
        this.rootView = layout;
        RelativeLayout dragLayout = layout.findViewById(R.id.layout);

        // Cursors are inset 47dp from the right edge.
        int buttonOffsetX = ViewUtils.dpToPx(this.context, 37+10);
        this.cursors = new ArrayList<>();
        this.stringButtons = new ArrayList<>();

        for (int i = 0; i < stringOffsets.length; i++) {
            // Offsets are used as raw pixels, not dp.
            float offsetY = stringOffsets[i] / 1.f;

            CursorView cursor = new CursorView();
            cursor.inflateLayout(this.context);
            RelativeLayout cursorView = cursor.rootLayout;

            // The cursor shows only its black text label on a rounded background, with no icon.
            cursor.setHidden(true, cursor.iconView);
            cursor.setHidden(false, cursor.label);

            cursor.label.setTextColor(Color.BLACK);
            cursor.label.setBackgroundResource(R.drawable.bottom_cursor_corner);

            this.cursors.add(cursor);

            int id = View.generateViewId();
            cursorView.setId(id); // setId should be called before applying the constraint set.

            RelativeLayout.LayoutParams cursor_lp = new RelativeLayout.LayoutParams(
                    ViewUtils.dpToPx(context, 46),
                    ViewUtils.dpToPx(context, 57));
            cursor_lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            cursor_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            // The top margin is the offset minus the 57dp cursor height, so the cursor's bottom
            // sits on the string's line. At density 2, offset 270 gives 270 - 114 = 156 pixels.
            cursor_lp.setMargins(0, (int)offsetY - ViewUtils.dpToPx(context, 57), buttonOffsetX,  0);
            cursorView.setLayoutParams(cursor_lp);
            dragLayout.addView(cursorView);

            // Hidden until its tone is selected.
            ViewUtils.setHidden(true, cursorView);

            // Button i is created right after cursor i, so both lists share the same index.
            this.addStringButton(dragLayout, stringOffsets[i]);
        }

        // The scale button starts the intro; playScaleIntro then hides it.
        Button scaleButton = rootView.findViewById(R.id.scale_btn);
        scaleButton.setOnClickListener(new ScaleButtonListener(this));

        this.headerText =  layout.findViewById(R.id.tv);
        this.scrollView = layout.findViewById(R.id.scrollView);

        return layout;
    }

    @Override
    public void bindTones(List<NoteItem> tones) {
        // Pairs tone i with cursor i and string button i, so at most 21 tones can be bound. The
        // cursor shows the stored tone name, and the button shows the 1-based string number and
        // the display label.
        for(int i = 0; i < tones.size(); i++) {
            NoteItem item = tones.get(i);
            ToggleButtonStyler btn = stringButtons.get(i);
            item.stringCell = cursors.get(i);
            item.stringCell.label.setText(item.tone);
            btn.leftLabel.setText(String.valueOf(i+1));
            btn.label.setText(item.label);
            btn.updateButtonState(false, false);
            item.stringButton = btn;
        }
        this.toneEntries = tones;
    }

    /**
     * Runs only once because of the flag check. It hides the scale button, then over 1000 ms moves
     * the background image's margins and height in a straight line from start to end values. When
     * the animation ends it shows every string button. It reads rootView.getWidth(), so the view
     * must already be laid out for the sizes to be meaningful.
     */
    public final void playScaleIntro() {
        if (this.isScaleShown) return;

        this.isScaleShown = true;
        ViewUtils.setHidden(isScaleShown, rootView.findViewById(R.id.scale_btn));

        final ValueAnimator animator = ValueAnimator.ofFloat(0f,1f);
        animator.setDuration(1000);
        final ImageView bgImage = rootView.findViewById(R.id.bg_img_view);
        final RelativeLayout.LayoutParams bgParams = (RelativeLayout.LayoutParams) bgImage.getLayoutParams();
        final float startRight = ViewUtils.dpToPx(context, 35);
        final float startTop = ViewUtils.dpToPx(context, 79);
        // The start height scales the image width (root width minus 35dp) by 3351/4002. For a
        // 1080-pixel root at density 3 that is (1080 - 105) / 4002 × 3351 ≈ 816 pixels.
        final float startHeight = (rootView.getWidth() - ViewUtils.dpToPx(context, 35)) / 4002f * 3351f;
        final float endTop = 0;
        final float endHeight = 3351;
        // For a 1080-pixel root the left margin ends at -2157.
        final int endLeft = -(3237 - rootView.getWidth());
        final float endRight = -765;
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Each value follows start + (end - start) × fraction, so at fraction 0.5 the top
                // margin is half its 79dp start.
                float fraction = valueAnimator.getAnimatedFraction();
                bgParams.rightMargin = (int) (startRight + (endRight - startRight) * fraction);
                bgParams.leftMargin = (int) (0 + (endLeft - 0) * fraction);
                bgParams.topMargin = (int) (startTop + (endTop - startTop) * fraction);
                bgParams.height = (int) (startHeight + (endHeight - startHeight) * fraction);
                bgImage.setLayoutParams(bgParams);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The string buttons were hidden when created and appear only after the background
                // has finished moving.
                for (ToggleButtonStyler button : stringButtons) {
                    ViewUtils.setHidden(false, button.container);
                }
            }
        });
        animator.start();
    }


    @Override
    public void selectToneByName(NoteItem tone) {
        // Ensures the intro has run before any string button is slid or shown.
        playScaleIntro();
        // Unlike a tap, this neither scrolls nor notifies the listener.
        for (NoteItem item: this.toneEntries) {
            if (item.tone.equals(tone.tone)) {
                // slideButton toggles the position. It is called only for a newly selected button
                // and for previously selected ones, so the others stay where they are.
                if (!item.isSelected)
                    slideButton(item.stringButton);
                item.isSelected = true;
                ViewUtils.setHidden(false, item.stringCell.rootLayout);
                item.stringButton.updateButtonState(true, item.isTuned);
                tone = item;
            } else {
                if (item.isSelected)
                    slideButton(item.stringButton);
                item.isSelected = false;
                ViewUtils.setHidden(true, item.stringCell.rootLayout);
                item.stringButton.updateButtonState(false, item.isTuned);
            }
        }
    }

    /**
     * Scrolls so the string at toneInfo.position, which must be below 21, sits mid-screen,
     * animated over 250 ms with ease-in-out.
     */
    public final void scrollToString(NoteItem toneInfo) {
        // keep the selected string centered, clamped to the scrollable range
        int targetY = this.stringOffsets[toneInfo.position];
        int yOffset = rootView.getHeight()/2;
        int minHeight = 0;
        int maxHeight = 3351;
        // With a root 800 pixels high: position 0 (270) is below 400 and goes to 0, position 10
        // (1682) goes to 1282, and position 20 (3120) exceeds 3351 - 400 = 2951 and is clamped to
        // 2951.
        if (targetY < yOffset + minHeight)
            targetY = minHeight;
        else if (targetY > maxHeight - yOffset)
            targetY = maxHeight - yOffset;
        else
            targetY -= yOffset;

        // ObjectAnimator drives ScrollView's scrollY setter from the current value to targetY.
        ObjectAnimator animator = ObjectAnimator.ofInt(scrollView, "scrollY", targetY);
        final int duration = 250;
        animator.setDuration(duration);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();
    }

    /**
     * Slides back the buttons of selected entries, hides every cursor, and styles every button as
     * unselected and untuned; each item's isTuned field is kept.
     */
    @Override
    public void clearSelection() {
        for (NoteItem item: this.toneEntries) {
            if (item.isSelected)
                slideButton(item.stringButton);
            item.isSelected = false;
            ViewUtils.setHidden(true, item.stringCell.rootLayout);
            item.stringButton.updateButtonState(false, false);
        }
    }

    /**
     * Mirroring has no effect on this panel.
     */
    @Override
    public void setMirrored(Boolean mirrored) {

    }

    /**
     * Shows one entry's state without touching the others. The button's position is set at once
     * through setButtonExpanded rather than animated, and only a selected entry scrolls into view.
     */
    @Override
    public void applyToneState(NoteItem instance) {
        playScaleIntro();
        if (instance.isSelected) {
            ViewUtils.setHidden(false, instance.stringCell.rootLayout);
            setButtonExpanded(instance.stringButton, true);
            instance.stringButton.updateButtonState(instance.isSelected, instance.isTuned);
            scrollToString(instance);
        } else {
            ViewUtils.setHidden(true, instance.stringCell.rootLayout);
            setButtonExpanded(instance.stringButton, false);
            instance.stringButton.updateButtonState(instance.isSelected, instance.isTuned);
        }
        instance.stringButton.updateButtonState(instance.isSelected, instance.isTuned);
    }


    /**
     * Creates one hidden 54x32dp button for a string, 37dp from the left. Its top margin is
     * offsetY minus 16dp, so it is vertically centered on the string. Taps go to onStringClicked
     * with this holder.
     */
    public void addStringButton(RelativeLayout dragLayout, float offsetY) {
        ToggleButtonStyler button = new ToggleButtonStyler();
        RelativeLayout buttonView = (RelativeLayout)
                ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.guzheng_btn_layout, null);

        button.leftLabel = buttonView.findViewById(R.id.index);
        button.label = buttonView.findViewById(R.id.tone_name);
        button.container = buttonView;
        buttonView.setOnClickListener( (v) -> onStringClicked(button, v) );
        // Appended in creation order, matching the cursor list index.
        this.stringButtons.add(button);

        int btn_id = View.generateViewId();
        buttonView.setId(btn_id); // setId should be called before applying the constraint set.

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewUtils.dpToPx(context, 54),
                ViewUtils.dpToPx(context, 32));

        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        lp.setMargins(ViewUtils.dpToPx(context, 37),
                (int)offsetY - ViewUtils.dpToPx(context, 32)/2,
                0,  0);
        // cursor pivot is at the center.
        buttonView.setLayoutParams(lp);
        dragLayout.addView(buttonView);

        ViewUtils.setHidden(true, buttonView);
    }

    /**
     * Maps the tapped button to its tone by reference, then selects every entry with that tone and
     * deselects the rest. Only buttons whose selection changes are slid, the view scrolls to the
     * selected string, and the listener is then notified.
     */
    private void onStringClicked(ToggleButtonStyler stringButton, View v) {
        // string button
        String tone = "";
        for (NoteItem entry : this.toneEntries) {
            if (entry.stringButton == stringButton) {
                tone = entry.tone;
                break;
            }
        }

        NoteItem toggled = null;
        for (NoteItem item: this.toneEntries) {
            if (item.tone.equals(tone)) {
                if (!item.isSelected)
                    slideButton(item.stringButton);
                item.isSelected = true;
                ViewUtils.setHidden(false, item.stringCell.rootLayout);
                item.stringButton.updateButtonState(true, item.isTuned);
                toggled = item;

                scrollToString(item);
            } else {
                if (item.isSelected)
                    slideButton(item.stringButton);
                item.isSelected = false;
                ViewUtils.setHidden(true, item.stringCell.rootLayout);
                item.stringButton.updateButtonState(false, item.isTuned);
            }
        }

        // Passes the last matching entry with the same constants GuqinPanel passes for a note tap.
        changeListener.onSwitchChanged(toggled, false, true, 1);
    }

    /**
     * Toggles a button between the 37dp and 54dp left margins over 250 ms. The target comes from
     * the current margin, so a second call sends the button back.
     */
    public final void slideButton(ToggleButtonStyler button) {
        ValueAnimator valueAnimatior = ValueAnimator.ofFloat(0f,1f);
        valueAnimatior.setDuration(250);
        RelativeLayout container = button.container;

        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
        final int startMargin = params.getMarginStart();
        final int startOffset = ViewUtils.dpToPx(context, 37);
        final int endOffset = ViewUtils.dpToPx(context, 54);
        // Example at density 2: a resting button at 74 pixels is below 80, so it moves to 108;
        // from 108 it moves back to 74.
        final int endMargin = startMargin < ViewUtils.dpToPx(context, 40) ? endOffset : startOffset;
        valueAnimatior.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float fraction = valueAnimator.getAnimatedFraction();
                params.leftMargin = (int) (startMargin + (endMargin - startMargin) * fraction);
                container.setLayoutParams(params);
            }
        });
        valueAnimatior.start();
    }

    /**
     * Sets the expanded or resting left margin at once, with no animation. The 40dp threshold
     * makes it return without change when the button is already on the requested side.
     */
    public final void setButtonExpanded(ToggleButtonStyler button, Boolean isExpanded) {
        RelativeLayout container = button.container;
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
        final int startMargin = params.getMarginStart();

        if (isExpanded) {
            if (startMargin > ViewUtils.dpToPx(context, 40)) return;
            params.leftMargin = ViewUtils.dpToPx(context, 53);

        } else {
            if (startMargin < ViewUtils.dpToPx(context, 40)) return;
            params.leftMargin = ViewUtils.dpToPx(context, 37);
        }
        container.setLayoutParams(params);
    }

    public GuzhengPanel(Context context) {
        super(context);
    }
}
