/*
 * Builds and drives one tuner page, with cursor markers over a header image and columns of note
 * buttons, and keeps each tone's state in a NoteItem. A subclass's createView inflates the page
 * and fills rootView, cursors, leftButtons or rightButtons, headerText and logoView through
 * addCursor and addFretButton. bindTones must then pair each NoteItem with a cursor and a button
 * before any selection method runs. A button click goes to selectTone, which marks the tones of
 * that name selected, shows their cursors, pulses the button, restyles every tone through
 * refreshToneStyle and reports the choice to changeListener.
 */
package com.bralatro.plugin.tuner.fft.confusion;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.bralatro.plugin.tuner.fft.R;

import java.util.List;

public class BaseToneLayout {

    public Context context;
    public View rootView;

    /**
     * Null until bindTones stores it, so clearSelection, selectTone and selectToneByName throw if
     * they run before binding.
     */
    public List<NoteItem> toneEntries;

    /**
     * Must already hold an empty list when addCursor runs, because addCursor appends to it;
     * bindTones gives tone i the cursor at index i.
     */
    public List<CursorView> cursors;
    /**
     * Filled by addFretButton in call order, so a button's index is the order in which it was
     * added.
     */
    public List<TextView> leftButtons;
    public List<TextView> rightButtons;
    public ImageView logoView;
    public TextView headerText;

    /**
     * selectTone calls this without a null check, so it must be set before any button can be
     * clicked.
     */
    public OnSwitchChangedListener changeListener;
    // The mode this page was made for; TunerController.applyConfig reuses the page while it matches.
    public int layoutType;

    /**
     * Subclasses override this to inflate their page and fill the view fields; throwing null
     * raises a NullPointerException, so only a subclass can build a page.
     */
    public View createView() {
        throw null;
    }
    public int selectedIndex;
    public BaseToneLayout(Context context) {
        this.context = context;
    }

    /**
     * Deselects every bound tone, hides each cursor and restyles each button; it neither pulses
     * anything nor calls changeListener.
     */
    public void clearSelection() {
        for(NoteItem toneEntity : toneEntries){
            toneEntity.isSelected = false;
            ViewUtils.setHidden(true, toneEntity.stringCell.rootLayout);
            refreshToneStyle(toneEntity);
        }
    }

    /**
     * Grows the view to 1.2 times its base scale over 200 ms, then shrinks it back over 200 ms,
     * always ending at a scale of exactly 1 or -1.
     */
    public final void pulseView(View view) {
        // 创建一个脉冲动画，通过改变缩放比例来实现
        float  scaleYB = 1f;

        float scaleXB = 1f;

        // A negative scaleX means setMirrored has counter-flipped the view; with -1 as the base, X
        // runs -1 to -1.2 to -1 while Y runs 1 to 1.2 to 1, so the view stays flipped.
        if( view.getScaleX() < 0) {
            scaleXB = -1f;
            scaleYB = 1f;
        }

        float scaleXS = 1.2f * scaleXB;

        float scaleYS = 1.2f * scaleYB;
        ObjectAnimator scaleUpX = ObjectAnimator.ofFloat(view, "scaleX", scaleXB, scaleXS);
        ObjectAnimator scaleUpY = ObjectAnimator.ofFloat(view, "scaleY", scaleYB, scaleYS);
        scaleUpX.setDuration(200);
        scaleUpY.setDuration(200);

        ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(view, "scaleX", scaleXS, scaleXB);
        ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(view, "scaleY", scaleYS, scaleYB);
        scaleDownX.setDuration(200);
        scaleDownY.setDuration(200);

        AnimatorSet animatorSet = new AnimatorSet();
        // The X shrink is queued after the grow pair, and the next call ties the Y shrink to it,
        // so both shrink together and the pulse lasts 400 ms.
        animatorSet.play(scaleUpX).with(scaleUpY).before(scaleDownX);
        animatorSet.play(scaleDownX).with(scaleDownY);
        animatorSet.start();
    }

    /**
     * Finds the tone whose nameView is the clicked button, then selects every tone with that same
     * tone name and deselects the rest, so tones that share a name are selected together.
     */
    public void selectTone(TextView btn) {
        // 获取被点击 TextView 对应的音名
        String selectedValue = "";

        for (NoteItem tone : toneEntries) {
            if(tone.nameView == btn) {
                selectedValue = tone.tone;
                break;
            }
        }

        Log.i("FAFA", selectedValue);

        NoteItem selectedTone = null;
        // 遍历备选列表，更新 isSelected 属性
        for (NoteItem tone : toneEntries) {
            if(tone.tone.equals( selectedValue)) {
                tone.isSelected = true;
                ViewUtils.setHidden(false, tone.stringCell.rootLayout);
                pulseView(btn);
                refreshToneStyle(tone);
                selectedTone = tone;
            }else {
                tone.isSelected = false;
                ViewUtils.setHidden(true, tone.stringCell.rootLayout);
                refreshToneStyle(tone);
            }
        }
        // selectedTone is the last matching tone in list order, or null if none matched; the
        // listener gets it only after all styles are updated.
        changeListener.onSwitchChanged(selectedTone, false, true, 1);
    }

    /**
     * Adds one 42 dp button, horizontally centred, with its vertical centre at the given fraction
     * of the group's height, and appends it to btnList. A guide view takes 10% of the width and
     * position of the height. The button hangs from the guide's bottom edge, and the -21 dp top
     * margin, half its height, lifts its centre onto that edge. For example, 88/1130 in a group
     * 1130 px tall centres the button 88 px from the top.
     */
    public void addFretButton(ConstraintLayout group, float position, List<TextView> btnList, int idx) {
        View view = new View(context);
        int mguideID = View.generateViewId();
        view.setId(mguideID);

        view.setBackgroundColor(Color.RED);
        // 设置视图的约束布局参数
        ConstraintLayout.LayoutParams viewlayoutParams = new ConstraintLayout.LayoutParams(
                0, // 宽度为0，表示使用约束布局的边界
                0 // 高度为0，表示使用约束布局的边界
        );
        view.setLayoutParams(viewlayoutParams);
        // 将视图添加到 ConstraintsLayout 中
        group.addView(view, viewlayoutParams);

        ConstraintSet viewConstraintSet = new ConstraintSet();
        viewConstraintSet.connect(mguideID, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT,0);
        viewConstraintSet.connect(mguideID, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP,0);
        viewConstraintSet.connect(mguideID, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT,0);

        viewConstraintSet.constrainPercentWidth(mguideID, 0.1f);
        viewConstraintSet.constrainPercentHeight(mguideID, position);

        TextView textView = new TextView(context);
        textView.setBackgroundResource(R.drawable.tone_btn_corners);
        // 设置TextView的字号为24sp
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        // 设置文本在TextView中水平和垂直方向上的居中对齐
        textView.setTextColor(Color.WHITE);
        // Placeholder text; bindTones replaces it with the tone's label on every button that gets
        // a tone.
        textView.setText("A");
        textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        // Each click runs selectTone with this button, so selection only works once bindTones has
        // set the buttons as nameViews.
        textView.setOnClickListener(v -> {
            selectTone((TextView) v);
        });
        textView.setClickable(true);
        // 生成唯一的ID
        int mTextViewID = View.generateViewId();
        textView.setId(mTextViewID);

        // 在 viewId 的下方添加 TextView 并设置宽度和高度按照 DPI
        ConstraintLayout.LayoutParams textViewParams = new ConstraintLayout.LayoutParams(
                0, // 宽度为0，表示使用约束布局的边界
                0 // 高度为0，表示使用约束布局的边界
        );
        textView.setLayoutParams(textViewParams);
        // 将 TextView 添加到 ConstraintsLayout 中
        group.addView(textView);

        // 使用同一个 ConstraintSet 来设置约束
        // TextView 与 viewId 左右对齐，顶部约束到 viewId 的底部
        viewConstraintSet.connect(mTextViewID, ConstraintSet.LEFT, mguideID, ConstraintSet.LEFT, 0);
        viewConstraintSet.connect(mTextViewID, ConstraintSet.TOP, mguideID, ConstraintSet.BOTTOM, 0);
        viewConstraintSet.connect(mTextViewID, ConstraintSet.RIGHT, mguideID, ConstraintSet.RIGHT, 0);
        // Margins and size are set after applyTo, because applyTo writes the layout params of the
        // views it constrains and would replace them.
        viewConstraintSet.applyTo(group);

        int margin = -ViewUtils.dpToPx(context, 21);
        textViewParams.setMargins(0, margin, 0, 0);

        // 设置 TextView 的宽度和高度
        textViewParams.width = ViewUtils.dpToPx(context, 42); // 宽度按照 DPI 设置
        textViewParams.height = ViewUtils.dpToPx(context, 42); // 高度按照 DPI 设置
        textView.setLayoutParams(textViewParams);
        btnList.add(textView);

        // The guide is hidden and only anchors the button's constraints.
        ViewUtils.setHidden(true, view);
    }

    /**
     * Places the button like addFretButton, but pins the guide and the button to one side, the
     * right edges when isRight is true and the left edges otherwise, so the button rests against
     * that side instead of the centre. isRight is unboxed, so it must not be null.
     */
    public void addFretButtonFlipped(ConstraintLayout group, float position, List<TextView> btnList, int idx, Boolean isRight) {
        View view = new View(context);
        int mguideID = View.generateViewId();
        view.setId(mguideID);

        view.setBackgroundColor(Color.RED);
        // 设置视图的约束布局参数
        ConstraintLayout.LayoutParams viewlayoutParams = new ConstraintLayout.LayoutParams(
                0, // 宽度为0，表示使用约束布局的边界
                0 // 高度为0，表示使用约束布局的边界
        );
        view.setLayoutParams(viewlayoutParams);
        // 将视图添加到 ConstraintsLayout 中
        group.addView(view, viewlayoutParams);

        ConstraintSet viewConstraintSet = new ConstraintSet();
        viewConstraintSet.connect(mguideID, isRight ? ConstraintSet.RIGHT : ConstraintSet.LEFT, ConstraintSet.PARENT_ID, isRight ? ConstraintSet.RIGHT : ConstraintSet.LEFT,0);
        viewConstraintSet.connect(mguideID, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP,0);

        viewConstraintSet.constrainPercentWidth(mguideID, 0.1f);
        viewConstraintSet.constrainPercentHeight(mguideID, position);

        TextView textView = new TextView(context);
        textView.setBackgroundResource(R.drawable.tone_btn_corners);
        // 设置TextView的字号为24sp
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        // 设置文本在TextView中水平和垂直方向上的居中对齐
        textView.setTextColor(Color.WHITE);
        textView.setText("A");
        textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        textView.setOnClickListener(v -> {
            selectTone((TextView) v);
        });
        textView.setClickable(true);
        // 生成唯一的ID
        int mTextViewID = View.generateViewId();
        textView.setId(mTextViewID);

        // 在 viewId 的下方添加 TextView 并设置宽度和高度按照 DPI
        ConstraintLayout.LayoutParams textViewParams = new ConstraintLayout.LayoutParams(
                0, // 宽度为0，表示使用约束布局的边界
                0 // 高度为0，表示使用约束布局的边界
        );
        textView.setLayoutParams(textViewParams);
        // 将 TextView 添加到 ConstraintsLayout 中
        group.addView(textView);

        // 使用同一个 ConstraintSet 来设置约束
        // TextView 与 viewId 同侧对齐，顶部约束到 viewId 的底部
        viewConstraintSet.connect(mTextViewID, isRight ? ConstraintSet.RIGHT : ConstraintSet.LEFT, mguideID, isRight ? ConstraintSet.RIGHT : ConstraintSet.LEFT, 0);
        viewConstraintSet.connect(mTextViewID, ConstraintSet.TOP, mguideID, ConstraintSet.BOTTOM, 0);
        viewConstraintSet.applyTo(group);

        int margin = -ViewUtils.dpToPx(context, 21);
        textViewParams.setMargins(0, margin, 0, 0);

        // 设置 TextView 的宽度和高度
        textViewParams.width = ViewUtils.dpToPx(context, 42); // 宽度按照 DPI 设置
        textViewParams.height = ViewUtils.dpToPx(context, 42); // 高度按照 DPI 设置
        textView.setLayoutParams(textViewParams);
        btnList.add(textView);

        ViewUtils.setHidden(true, view);
    }

    /// ui 刷新
    public final void refreshToneStyle(NoteItem toneEntity) {
        if(toneEntity.isTuned) {
            toneEntity.nameView.setTextColor(Color.parseColor("#7DFFDE"));
        } else if(toneEntity.isSelected) {
            toneEntity.nameView.setTextColor(Color.parseColor("#000000"));
        }else {
            toneEntity.nameView.setTextColor(Color.parseColor("#FFFFFF"));
        }

        if( toneEntity.isSelected ) {
            toneEntity.nameView.setBackgroundResource(R.drawable.tone_btn_corners_select);
        }else {
            toneEntity.nameView.setBackgroundResource(R.drawable.tone_btn_corners);
        }
    }

    /**
     * Adds a cursor to the group and to cursors, with its horizontal centre at widthPersent of the
     * group's width and its bottom at heightPersent of its height. A plain guide view pinned to
     * the top-left takes those fractions as its size. The cursor's left edge is tied to the
     * guide's right edge with a -23 dp offset, half its 46 dp width. For example, 176/556 of a 556
     * px header centres it 176 px from the left.
     */
    public void addCursor(ConstraintLayout group, float widthPersent, float heightPersent) {

        View view = new View(context);
        int mguideID = View.generateViewId();
        view.setId(mguideID);
        // 设置视图的约束布局参数
        ConstraintLayout.LayoutParams viewlayoutParams = new ConstraintLayout.LayoutParams(
                0, // 宽度为0，表示使用约束布局的边界
                0 // 高度为0，表示使用约束布局的边界
        );
        view.setLayoutParams(viewlayoutParams);
        // 将视图添加到 ConstraintsLayout 中
        group.addView(view, viewlayoutParams);

        ConstraintSet viewConstraintSet = new ConstraintSet();
        viewConstraintSet.connect(mguideID, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT,0);
        viewConstraintSet.connect(mguideID, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP,0);

        viewConstraintSet.constrainPercentWidth(mguideID, widthPersent);
        viewConstraintSet.constrainPercentHeight(mguideID, heightPersent);

        CursorView customCompositeView = new CursorView();
        customCompositeView.inflateLayout(context);

        RelativeLayout  textView;
        textView =customCompositeView.rootLayout;
        // The cursor shows only its text label, black on the cursor background; the icon stays
        // hidden.
        customCompositeView.setHidden(true, customCompositeView.iconView);
        customCompositeView.setHidden(false, customCompositeView.label);
        customCompositeView.label.setTextColor(Color.BLACK);
        customCompositeView.label.setBackgroundResource(R.drawable.bottom_cursor_corner);

        cursors.add(customCompositeView);
        // 生成唯一的ID
        int mTextViewID = View.generateViewId();
        textView.setId(mTextViewID);

        // 在 viewId 的右侧添加 TextView 并设置宽度和高度按照 DPI
        ConstraintLayout.LayoutParams textViewParams = new ConstraintLayout.LayoutParams(
                0, // 宽度为0，表示使用约束布局的边界
                0 // 高度为0，表示使用约束布局的边界
        );
        textView.setLayoutParams(textViewParams);
        // 将 TextView 添加到 ConstraintsLayout 中
        group.addView(textView);

        // 使用同一个 ConstraintSet 来设置约束
        // 设置 TextView 左侧约束到 viewId 的右侧约束
        viewConstraintSet.connect(mTextViewID, ConstraintSet.LEFT, mguideID, ConstraintSet.RIGHT, -ViewUtils.dpToPx(context, 23));
        viewConstraintSet.connect(mTextViewID, ConstraintSet.BOTTOM, mguideID, ConstraintSet.BOTTOM, 0);
        viewConstraintSet.applyTo(group);

        int margin = -ViewUtils.dpToPx(context, 23);
        textViewParams.setMarginStart(margin);

        // 设置 TextView 的宽度和高度
        textViewParams.width = ViewUtils.dpToPx(context, 46); // 宽度按照 DPI 设置
        textViewParams.height = ViewUtils.dpToPx(context, 57); // 高度按照 DPI 设置
        textView.setLayoutParams(textViewParams);

        // The cursor starts hidden; the selection methods show it while its tone is selected.
        ViewUtils.setHidden(true, textView);
    }

    /**
     * Tone i gets cursor i, so the list must not be longer than cursors. The position field
     * indexes the left list when isLeft is true and the right list otherwise.
     */
    public void bindTones(List<NoteItem> tones) {

        for (int i = 0;i< tones.size(); i ++) {
            NoteItem item = tones.get(i );

            //赋值
            item.stringCell = cursors.get(i );
            item.stringCell.label.setText(item.tone);

            List<TextView> views = item.isLeft ? leftButtons : rightButtons;
            // This throws IndexOutOfBoundsException if position falls outside the chosen list, for
            // example for a right-side tone on a page that adds only left buttons.
            TextView btn = views.get(item.position);

            btn.setText(item.label);
            item.nameView = btn;
        }
        // toneEntries is replaced only after every tone is bound, so a failure partway keeps the
        // previous list.
        toneEntries = tones;
    }

    ///region 处理 精确镜像
    public void setMirrored(Boolean mirrored) {
        if(mirrored) {
            rootView.setScaleX(-1);
            for (TextView btn: leftButtons) {
                btn.setScaleX(-1);
            }
            for (TextView btn: rightButtons) {
                btn.setScaleX(-1);
            }
            for (CursorView view: cursors) {
                view.rootLayout.setScaleX(-1);
            }

            headerText.setScaleX(-1);

            // The logo is shown only while the page is mirrored.
            ViewUtils.setHidden(false, logoView);
            logoView.setScaleX(-1);
        }else {
            rootView.setScaleX(1);

            for (TextView btn: leftButtons) {
                btn.setScaleX(1);
            }
            for (TextView btn: rightButtons) {
                btn.setScaleX(1);
            }
            for (CursorView view: cursors) {
                view.rootLayout.setScaleX(1);
            }
            headerText.setScaleX(1);

            ViewUtils.setHidden(true, logoView );
        }
    }
    ///endregion

    public void applyToneState(NoteItem tone) {

        //根据选择结果更新 弦和按钮的UI状态
        if(tone.isSelected){
            // Applies the tone's existing isSelected flag to its cursor and button without
            // touching other tones; only a selected tone is pulsed.
            ViewUtils.setHidden(false, tone.stringCell.rootLayout);
            pulseView(tone.nameView);
        }else {
            ViewUtils.setHidden(true, tone.stringCell.rootLayout);
        }
        refreshToneStyle(tone);
    }

    /**
     * Selects by tone name like selectTone, but starts from a NoteItem instead of a button, pulses
     * each matching tone's own button and does not call changeListener.
     */
    public void selectToneByName(NoteItem toneEntity) {

        // 遍历备选列表，更新 isSelected 属性
        for (NoteItem tone : toneEntries) {
            if(tone.tone.equals( toneEntity.tone)) {
                tone.isSelected = true;
                ViewUtils.setHidden(false, tone.stringCell.rootLayout);
                pulseView(tone.nameView);
                refreshToneStyle(tone);
                toneEntity = tone;
            }else {
                tone.isSelected = false;
                ViewUtils.setHidden(true, tone.stringCell.rootLayout);
                refreshToneStyle(tone);
            }
        }
    }
}
