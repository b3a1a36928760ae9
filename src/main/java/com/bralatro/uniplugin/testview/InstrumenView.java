/*
 * Builds and runs a timed chord-practice screen. createView inflates the layout, and reloadAllData
 * picks guitar or ukulele markup from the first chord's string count, resets score and countdown,
 * and starts the timer and the InstrumentVoiceAnalyzer. Analyzer results are posted to the UI
 * thread, where updateUI grows or collapses each string's bar, counts fully correct chords and
 * loads the next random chord. The per-string view lists share one index order with the current
 * chord's chordArr, so index i names the same string in each. Pause, restart and exit go through a
 * PauseAlertView dialog and are reported through EventInterface and the optional UniJSCallback.
 */
package com.bralatro.uniplugin.testview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bralatro.uniplugin.testview.alert.PauseAlertView;
import com.bralatro.uniplugin.testview.alert.PauseClickInterface;
import com.bralatro.uniplugin.testview.analyzer.impl.InstrumentVoiceAnalyzer;
import com.bralatro.uniplugin.testview.tool.CDTimer;
import com.bralatro.uniplugin.testview.tool.ChordDataModel;
import com.bralatro.uniplugin.testview.tool.ChordRecTool;
import com.bralatro.uniplugin.testview.tool.ChordSingleModel;
import com.bralatro.uniplugin.testview.tool.Colock;
import com.bralatro.uniplugin.testview.tool.CountDownListerner;
import com.bralatro.uniplugin.testview.tool.PlayVoiceTool;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds one session's views and state; createView must run first, since the other methods read the
 * baseView or context set there.
 */
public class InstrumenView {

    private View baseView;
    private View middleALayout;

    /**
     * Per-string view lists, filled once by reloadGuitarOrUklele; for a guitar index 0 is string
     * six and the last is string one, for a ukulele index 0 is string four, matching the positions
     * in chordArr.
     */
    private List<ImageView> xoImgViewList;
    private List<View> bgStringViewList;
    private List<View> pointFretsViewList;
    private List<View> recongnitionStringViewList;
    private List<TextView> fretIndexTextViewList;

    /**
     * Combo indicators stored in the order three, two, one, so resetCombo lights them starting
     * from combo_three.
     */
    private List<View> comboList;

    private PlayVoiceTool player;

    private Context context;

    /**
     * Set false by createView and true by the first reloadGuitarOrUklele, so the instrument layout
     * is built once per createView.
     */
    private Boolean configViewFinish;

    private View bigLine;

    /**
     * Count of fully correct chords in the current round; reported outward when the countdown
     * finishes.
     */
    private int rightNum = 0;

    private CDTimer timer;
    private double allTime = 40;
    private double currentTime = 0;

    private Colock navColock;

    /**
     * Must be non-null, because the Send methods call it directly.
     */
    private EventInterface eventInterface;

    public Context getContext() {
        return context;
    }

    public InstrumenView(EventInterface d){
        eventInterface = d;
    }

    /**
     * Inflates with no parent, so the caller must attach the returned RelativeLayout; the cast
     * holds only while the root of test_layout is a RelativeLayout.
     */
    public RelativeLayout createView(Context mContext) {

        this.context = mContext;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.baseView = inflater.inflate(R.layout.test_layout, null);

        // Clearing the guard lets the next reloadAllData build the instrument layout into this
        // fresh view.
        this.configViewFinish = false;

        configCombo();

        configBackButton(this.baseView);

        navColock = new Colock();
        navColock.configClock(baseView,mContext);

        return (RelativeLayout) this.baseView;
    }

    private void configBackButton(View baseView){
        // Pushes the nav bar down by the status-bar height in pixels, e.g. 72 px when the platform
        // reports 72, so it sits below the status bar.
        int height = getStatusBarHeight(context);

        RelativeLayout nav_view = ((RelativeLayout)baseView.findViewById(R.id.nav_view));
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) nav_view.getLayoutParams();
        layoutParams.topMargin = height;
        nav_view.setLayoutParams(layoutParams);

        ImageButton button = baseView.findViewById(R.id.backButton);


        button.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // Stops the round and opens the pause dialog.
                clickPuseBtn();

            }
        });
    }

    // 连击相关
    private void configCombo() {
        comboList = new ArrayList<>();
        View o = baseView.findViewById(R.id.combo_one);
        configCornerRadius(o, false, getContext());
        View t = baseView.findViewById(R.id.combo_two);
        configCornerRadius(t, false, getContext());
        View th = baseView.findViewById(R.id.combo_three);
        configCornerRadius(th, false, getContext());
        // Added in reverse, so index 0 is combo_three and resetCombo(1) lights only combo_three.
        comboList.add(th);
        comboList.add(t);
        comboList.add(o);
    }

    // 刷新吉他或者尤克里里元素
    private void reloadGuitarOrUklele(Boolean isSix) {

        // Only the first call after createView builds anything; later data sets keep the
        // instrument chosen then, even if their string count differs.
        if (this.configViewFinish) return;

        this.configViewFinish = true;

        FrameLayout centerLayout = this.baseView.findViewById(R.id.cneter);
        LayoutInflater inflater = LayoutInflater.from(getContext());

        this.recongnitionStringViewList = new ArrayList<>();
        this.pointFretsViewList = new ArrayList<>();
        this.bgStringViewList = new ArrayList<>();
        this.xoImgViewList = new ArrayList<>();

        TextView instrument = baseView.findViewById(R.id.instrument);
        if (isSix) {
            instrument.setText("请在你的吉他上弹奏");
            // Guitar: reloadGuitarView adds strings six and five first, and reloadUkleleView below
            // appends four to one, giving six entries per list.
            this.middleALayout = inflater.inflate(R.layout.guitar_layout, centerLayout, false);
            reloadGuitarView(middleALayout);
        } else {
            instrument.setText("请在你的尤克里里上弹奏");
            // Ukulele: only reloadUkleleView runs, giving four entries per list; it also looks up
            // big_line, so both layouts must contain every id it finds.
            this.middleALayout = inflater.inflate(R.layout.ukelele_layout, centerLayout, false);
        }

        configFretsIndex(middleALayout);
        reloadUkleleView(middleALayout);

        // Finger points and o/close icons start hidden until reloadkeyboard shows the ones the
        // current chord needs.
        for (View point : this.pointFretsViewList) {
            hiddenView(true, point);
        }
        for (View xo : this.xoImgViewList) {
            hiddenView(true, xo);
        }
        for (View line : this.recongnitionStringViewList) {
            line.setBackgroundColor(Color.parseColor("#73FC4C"));
        }

        // Bars start at zero height; partAnswerCorrent and reloadAllStringRight grow them later.
        this.reloadStringHeight();

        this.hiddenView(true, this.bigLine);
        // Attached last, after every list is filled and styled.
        centerLayout.addView(middleALayout);

    }

    /**
     * Collects the four fret-number labels in the order of their ids; reloadkeyboard writes
     * startFret plus the list index into each.
     */
    private void configFretsIndex(View middleALayout) {
        fretIndexTextViewList = new ArrayList<>();
        TextView one = middleALayout.findViewById(R.id.fret_one);
        TextView two = middleALayout.findViewById(R.id.fret_two);
        TextView three = middleALayout.findViewById(R.id.fret_three);
        TextView four = middleALayout.findViewById(R.id.fret_four);

        fretIndexTextViewList.add(one);
        fretIndexTextViewList.add(two);
        fretIndexTextViewList.add(three);
        fretIndexTextViewList.add(four);
    }


    /**
     * Adds the guitar-only strings six and five; it must run before reloadUkleleView so these take
     * indexes 0 and 1 of every list.
     */
    private void reloadGuitarView(View baseView) {

        View point_six = baseView.findViewById(R.id.point_six);
        cornerRadius(point_six, getContext(), 13);
        View point_five = baseView.findViewById(R.id.point_five);
        cornerRadius(point_five, getContext(), 13);

        this.pointFretsViewList.add(point_six);
        this.pointFretsViewList.add(point_five);

        View line_five = baseView.findViewById(R.id.line_five);
        View line_six = baseView.findViewById(R.id.line_six);

        this.recongnitionStringViewList.add(line_six);
        this.recongnitionStringViewList.add(line_five);

        View bg_line_five = baseView.findViewById(R.id.bg_line_five);
        View bg_line_six = baseView.findViewById(R.id.bg_line_six);

        this.bgStringViewList.add(bg_line_six);
        this.bgStringViewList.add(bg_line_five);

        ImageView xo_six = baseView.findViewById(R.id.xo_six);
        ImageView xo_five = baseView.findViewById(R.id.xo_five);

        this.xoImgViewList.add(xo_six);
        this.xoImgViewList.add(xo_five);
    }

    /**
     * Appends strings four down to one to every list after any guitar strings, styles each point
     * and big_line with a 13 dp white rounded background, and stores big_line.
     */
    private void reloadUkleleView(View baseView) {
        View line_one = baseView.findViewById(R.id.line_one);
        View line_two = baseView.findViewById(R.id.line_two);
        View line_three = baseView.findViewById(R.id.line_three);
        View line_four = baseView.findViewById(R.id.line_four);

        this.recongnitionStringViewList.add(line_four);
        this.recongnitionStringViewList.add(line_three);
        this.recongnitionStringViewList.add(line_two);
        this.recongnitionStringViewList.add(line_one);

        View bg_line_one = baseView.findViewById(R.id.bg_line_one);
        View bg_line_two = baseView.findViewById(R.id.bg_line_two);
        View bg_line_three = baseView.findViewById(R.id.bg_line_three);
        View bg_line_four = baseView.findViewById(R.id.bg_line_four);

        this.bgStringViewList.add(bg_line_four);
        this.bgStringViewList.add(bg_line_three);
        this.bgStringViewList.add(bg_line_two);
        this.bgStringViewList.add(bg_line_one);

        View point_four = baseView.findViewById(R.id.point_four);
        cornerRadius(point_four, getContext(), 13);
        View point_three = baseView.findViewById(R.id.point_three);
        cornerRadius(point_three, getContext(), 13);
        View point_two = baseView.findViewById(R.id.point_two);
        cornerRadius(point_two, getContext(), 13);
        View point_one = baseView.findViewById(R.id.point_one);
        cornerRadius(point_one, getContext(), 13);

        this.pointFretsViewList.add(point_four);
        this.pointFretsViewList.add(point_three);
        this.pointFretsViewList.add(point_two);
        this.pointFretsViewList.add(point_one);

        View big_line = baseView.findViewById(R.id.big_line);
        cornerRadius(big_line, getContext(), 13);

        this.bigLine = big_line;

        ImageView xo_four = baseView.findViewById(R.id.xo_four);
        ImageView xo_three = baseView.findViewById(R.id.xo_three);
        ImageView xo_two = baseView.findViewById(R.id.xo_two);
        ImageView xo_one = baseView.findViewById(R.id.xo_one);

        this.xoImgViewList.add(xo_four);
        this.xoImgViewList.add(xo_three);
        this.xoImgViewList.add(xo_two);
        this.xoImgViewList.add(xo_one);
    }

    /**
     * Collapses every recognition bar to zero height at once, with no animation.
     */
    private void reloadStringHeight() {
        for (View line : this.recongnitionStringViewList) {
            ViewGroup.LayoutParams layoutParams = line.getLayoutParams();
            layoutParams.height = 0;
            line.setLayoutParams(layoutParams);
        }
    }

    /**
     * Shows a whole chord as correct: each string to be played is set straight to 280 dp, after
     * its running height animation is cancelled so that animation cannot keep moving the bar.
     * chordArr and the bar list must have the same length and order.
     */
    private void reloadAllStringRight() {
        for (int i = 0; i < this.nowDataModel.chordArr.size(); i++) {
            ChordSingleModel model = this.nowDataModel.chordArr.get(i);
            if (model.needPlay) {
                if (model.heightAnimator != null && model.heightAnimator.isRunning()) {
                    model.heightAnimator.cancel();
                }
                View line = this.recongnitionStringViewList.get(i);
                ViewGroup.LayoutParams layoutParams = line.getLayoutParams();
                layoutParams.height = (int) dpToPx(context, 280);
                line.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the hidden view's space, so nothing around it shifts.
     */
    private void hiddenView(Boolean isHidden,View view){
        if (isHidden) {
            view.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Paints a combo indicator as a 9 dp rounded rectangle, in ColorRight when right is true and
     * Color5C otherwise.
     */
    private void configCornerRadius(View view,Boolean right,Context context){
        GradientDrawable drawable = new GradientDrawable();

        // 设置形状为矩形
        drawable.setShape(GradientDrawable.RECTANGLE);

        // 设置圆角半径，单位为像素
        drawable.setCornerRadius(dpToPx(context,9));

        if(!right){
            drawable.setColor(ContextCompat.getColor(context, R.color.Color5C));
        } else {
            drawable.setColor(ContextCompat.getColor(context, R.color.ColorRight));
        }

        view.setBackground(drawable);
    }

    /**
     * Gives the view a white rounded-rectangle background with a radius of f dp.
     */
    private void cornerRadius(View view,Context context,float f){
        GradientDrawable drawable = new GradientDrawable();

        // 设置形状为矩形
        drawable.setShape(GradientDrawable.RECTANGLE);

        // 设置圆角半径，单位为像素
        drawable.setCornerRadius(dpToPx(context,f));


        drawable.setColor(Color.parseColor("#FFFFFF"));

        view.setBackground(drawable);
    }

    /**
     * Converts dp to pixels by display density; e.g. 280 dp at density 2.75 is 770 px.
     */
    private float dpToPx (Context context,float dp){
        float density = context.getResources().getDisplayMetrics().density;
        return dp * density;
    }

    /**
     * Animates the height from its current value to 280 dp over 300 ms, then sets it to 0 and GONE
     * when the animation ends.
     */
    private void modifyViewHeight(View view) {
        ValueAnimator anim = ValueAnimator.ofInt(view.getHeight(), (int) dpToPx(getContext(), 280));
        anim.setDuration(300);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = val;
                view.setLayoutParams(layoutParams);
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = 0;
                view.setLayoutParams(layoutParams);
                view.setVisibility(View.GONE);
            }
        });
        anim.start();
    }

    /**
     * Moves big_line 200 dp down and sets its width to 150, which is in pixels because it skips
     * dpToPx.
     */
    private void modifyBigLine() {

        View view = this.bigLine;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        layoutParams.topMargin = (int) dpToPx(getContext(), 200);
        layoutParams.width = 150;

        view.setLayoutParams(layoutParams);
    }

    /**
     * Mirrors the center area by animating scaleX from 1 to -1 over 250 ms, then sets it back to 1
     * at the end so the mirrored state does not stay.
     */
    public void startAnimation(){
        View view = baseView.findViewById(R.id.cneter);
        ObjectAnimator  animator = ObjectAnimator.ofFloat(view, "scaleX", 1f, -1F);
        // 设置动画播放时间
        animator.setDuration(250);

        // 监听动画播放状态
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // 动画结束后，重置 X 轴缩放比例为 1
                view.setScaleX(1f);
            }
        });
        // 开始播放动画
        animator.start();

    }

    /**
     * Null or empty input is ignored. The first chord's string count picks the instrument (6 gives
     * the guitar, any other count the ukulele), then the round is reset and started.
     */
    public void reloadAllData(List<ChordDataModel> arr) {
        if (arr == null || arr.size() == 0) {return;}
        this.dataArr = arr;
        this.reloadGuitarOrUklele(arr.get(0).chordArr.size() == 6);

        this.reset();
        this.start();
    }

    /**
     * Chord pool for random picks; kept so the pause dialog and UNI_TO_NATIVE_ReStart can restart
     * with it.
     */
    List<ChordDataModel> dataArr;

    /**
     * Starts a round at 40 s with a score of 0, then loads the first chord without the flip
     * animation.
     */
    private void reset() {
        this.allTime = 40;
        this.configTime(40);
        this.currentTime = 0;
        this.rightNum = 0;
        configRightNumber();
        if (this.dataArr == null || this.dataArr.size() == 0) return;
        this.configNextData(false);
    }

    /**
     * Chord on screen; its chordArr drives the bars, markers and the analyzer's target, so it must
     * be set before start or refreshRecognizeChordData runs.
     */
    ChordDataModel nowDataModel = null;

    private void configNextData(Boolean animator) {
        // Picks from dataArr, passing the chord just shown.
        this.nowDataModel = ChordRecTool.getRandomChord(this.dataArr, this.nowDataModel);

        // Resetting stringStatus to 0 makes partAnswerCorrent animate the first result for every
        // string of the new chord.
        for (ChordSingleModel chordSingleModel : this.nowDataModel.chordArr) {
            chordSingleModel.stringStatus = 0;
        }

        for (ChordSingleModel chordSingleModel : this.nowDataModel.chordArr) {
            chordSingleModel.timeLine = -40;
        }

        TextView chord_name = baseView.findViewById(R.id.chord_name);

        chord_name.setText(this.nowDataModel.name);

        this.reloadkeyboard();
        // Lights indicators for progress within the current group of three, e.g. rightNum 4 lights
        // one and rightNum 6 lights none.
        this.resetCombo(this.rightNum % 3);
        // Gives the analyzer the new chord's strings to match against.
        this.refreshRecognizeChordData();

        this.reloadStringHeight();

        // True only for a chord loaded on a status 4 result; reset passes false, so a round's
        // first chord appears without the flip.
        if(animator){
            this.startAnimation();
        }
    }

    /**
     * Shows seconds with one decimal, e.g. 40 becomes 40.0.
     */
    private void configTime(double time) {
        TextView newText = baseView.findViewById(R.id.count_down_text_view);
        String formattedText = String.format("%.1f", time);
        newText.setText(formattedText);
    }

    private void configRightNumber() {
        TextView newText = baseView.findViewById(R.id.title);
        newText.setText(String.valueOf(this.rightNum));
    }

    /**
     * Lights the first index indicators, starting at combo_three, and dims the rest; 0 dims all
     * and 3 lights all.
     */
    private void resetCombo(int index) {
        for (int i = 0; i < comboList.size(); i++) {
            configCornerRadius(comboList.get(i), i < index, getContext());
        }
    }

    /**
     * Redraws the fingerboard for nowDataModel: board image, fret labels and per-string markers.
     */
    private void reloadkeyboard() {
        this.reloadStringHeight();

        hiddenView(true, this.bigLine);

        Boolean isSix = (this.nowDataModel.chordArr.size() == 6);


        ImageView finger_board = middleALayout.findViewById(R.id.finger_board);
        if (isSix) {
            // startFret 1 picks board or ukelele; any other start fret picks the h_ variant.
            if (this.nowDataModel.startFret == 1) {
                finger_board.setImageResource(R.drawable.board);
            } else {
                finger_board.setImageResource(R.drawable.h_board);
            }

        } else {
            if (this.nowDataModel.startFret == 1) {
                finger_board.setImageResource(R.drawable.ukelele);
            } else {
                finger_board.setImageResource(R.drawable.ukelele_h);
            }
        }


        // Labels rows with consecutive fret numbers, e.g. startFret 3 gives 3, 4, 5, 6.
        for (int i = 0; i < this.fretIndexTextViewList.size(); i++) {
            this.fretIndexTextViewList.get(i).setText(String.format("%d", this.nowDataModel.startFret + i));
        }

        // Markers change only when the chord has as many strings as the built layout (6 or 4); on
        // a mismatch the previous markers stay.
        if (this.nowDataModel.chordArr.size() == this.pointFretsViewList.size()) {
            for (int i = 0; i < this.nowDataModel.chordArr.size(); i++) {
                View point = this.pointFretsViewList.get(i);
                ImageView xo = this.xoImgViewList.get(i);
                View bg = this.bgStringViewList.get(i);
                ChordSingleModel model = this.nowDataModel.chordArr.get(i);
                if (model.needPlay) {
                    bg.setBackgroundColor(Color.parseColor("#AFAFAF"));
                    // Fret 0 shows the o icon instead of a finger point.
                    if (model.fret == 0) {
                        hiddenView(true, point);
                        hiddenView(false, xo);
                        xo.setImageResource(R.drawable.o);
                    } else {
                        hiddenView(true, xo);
                        hiddenView(false, point);
                        // Row is the fret relative to startFret, e.g. fret 5 with startFret 3 is
                        // row 2.
                        this.configPointPosition(point, model.fret - this.nowDataModel.startFret);
                    }
                } else {
                    // Strings not to be played show the close icon and a tinted background.
                    hiddenView(true, point);
                    hiddenView(false, xo);
                    xo.setImageResource(R.drawable.close);
                    bg.setBackgroundColor(Color.parseColor("#68FF1D1D"));
                }
            }
        }
    }

    /**
     * Places a marker at ((index + 0.4) × 70 − 13) dp from the top, so rows are 70 dp apart; e.g.
     * row 0 gives 15 dp and row 2 gives 155 dp.
     */
    private void configPointPosition(View view, int index) {
        view.setY(dpToPx(this.context, (float) ((index + 0.4) * 70 - 13)));
    }

    //    * 以下是计时器相关
    private void start() {
        // The timer and its listener are made once and reused by later rounds.
        if (this.timer == null) {
            timer = new CDTimer(new CountDownListerner() {
                @Override
                public void onCountdownTick(double updateTime) {
                    configTime(updateTime);
                    // navColock is started while 5 s or less remain and paused on any tick above
                    // that.
                    if (updateTime <= 5) {
                        navColock.start();
                    } else {
                        navColock.pause();
                    }
                }

                @Override
                public void onCountdownFinish() {
                    // Round end: shows 0.0, stops the timer, navColock and analyzer through
                    // gameOver, then reports rightNum outward.
                    configTime(0);
                    gameOver();
                    navColock.voicePlayOver();
                    SendOverToUNI();

                }
            });
        }
        this.timer.start();
        // Needs nowDataModel, which reset sets from dataArr before start is called.
        this.refreshRecognizeChordData();
        this.startAnalysisVoice();
    }

    /**
     * Before start() has made the timer, as when the back button is tapped before any chord data
     * has come, there is no countdown to pause.
     */
    private void pause() {
        if (this.timer != null) this.timer.pause();
        this.navColock.pause();
        this.stopAnalysisVoice();
    }

    /**
     * Resumes the countdown and analyzer but not navColock, which only the tick callback starts.
     */
    private void resume() {
        if (this.timer != null) this.timer.resume();
        this.startAnalysisVoice();
    }

    private void gameOver() {
        // 挂起识别线程
        this.pause();

    }

    /**
     * Scores a fully correct chord: every third one calls timer.addTime and lights all three
     * indicators; otherwise rightNum % 3 indicators light, e.g. rightNum 5 lights two.
     */
    private void answerCorrect() {
        rightNum++;
        this.configRightNumber();

        if (this.rightNum % 3 == 0) {
            this.timer.addTime();
            this.resetCombo(3);
        } else {
            this.resetCombo(this.rightNum % 3);
        }

        this.reloadAllStringRight();

        // Made here because updateUI calls player.playVoice right after answerCorrect.
        if (this.player == null) {
            this.player = new PlayVoiceTool(getContext());
        }
    }

    /**
     * Moves each playable string's bar toward its result: 1 grows it, any other value or a null
     * result collapses it. A non-null result needs an entry at the index of every string to be
     * played.
     */
    private void partAnswerCorrent(List<Integer> result) {
        for (int i = 0; i < this.nowDataModel.chordArr.size(); i++) {
            ChordSingleModel model = this.nowDataModel.chordArr.get(i);
            if (model.needPlay) {
                int status = 0;
                if(result != null){
                    status = result.get(i);
                }
                View string = this.recongnitionStringViewList.get(i);

                // stringStatus keeps the last shown state (1 right, 2 wrong), so a repeated
                // identical result does not restart the animation.
                if (status == 1) {
                    if (model.stringStatus != 1) {
                        model.stringStatus = 1;
                        this.refreshViewHeight(string, true,model);
                    }
                } else {
                    if (model.stringStatus != 2) {
                        model.stringStatus = 2;
                        this.refreshViewHeight(string, false,model);
                    }
                }
            }
        }
    }

    /**
     * Animates from the bar's current height: right grows it to 280 dp in 150 ms, wrong shrinks it
     * to 0 in 300 ms.
     */
    private void refreshViewHeight(View view, Boolean isRight,ChordSingleModel model) {
        int oldHeight = view.getHeight();
        int newHeight = (int) dpToPx(getContext(), 280);

        if(!isRight){
            newHeight = 0;
        }

        int animDuring = 300;

        if(isRight){
            animDuring = 150;
        }


        ValueAnimator animator = ValueAnimator.ofInt(oldHeight, newHeight);
        animator.setDuration(animDuring);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = val;
                view.setLayoutParams(layoutParams);
            }
        });
        if(model != null){
            // Kept on the model so reloadAllStringRight can cancel it. The string's earlier
            // animation is cancelled first, so only the latest one moves the bar.
            if (model.heightAnimator != null) model.heightAnimator.cancel();
            model.heightAnimator = animator;
        }

        animator.start();
    }

    //   * 以下是暂停相关配置
    private void clickPuseBtn(){
        // Stops the countdown and recognition before the dialog opens, so neither runs while it is
        // up.
        this.pause();
        UNI_TO_NATIVE_Pause();
        PauseAlertView view = new PauseAlertView(getContext(), new PauseClickInterface() {
            @Override
            public void clickBtn(int type) {


                // Reports the dialog choice as eventId 9 to the uni-app callback, when one is set,
                // before acting on it.
                if (eventCallBack != null) {
                    HashMap<String, String> map = new HashMap<String,String>();
                    map.put("eventId", "9");
                    map.put("des", "练和弦详情：点击继续/重开/退出");

                    eventCallBack.invokeAndKeepAlive(map);
                }

                // type 0 resumes, 1 reloads the round from dataArr and then notifies
                // EventInterface, any other value exits.
                if(type == 0){
                    // 继续
                    resume();
                }
                else if(type == 1){
                    // 重开
                    reloadAllData(dataArr);
                    SendReloadToUNI();
                }
                else {
                    // 退出
                    SendExitToUNI();
                }
            }
        });

        view.showDialog();

        // Reports the pause tap as eventId 8, after the dialog is shown.
        if(eventCallBack != null){
            HashMap<String, String> map = new HashMap<String,String>();
            map.put("eventId", "8");
            map.put("des", "练和弦：暂停按钮点击");

            eventCallBack.invokeAndKeepAlive(map);
        }

    }

    //    * 以下获取状态栏高度
    public int getStatusBarHeight(Context context) {
        // Stays 0 when the platform has no status_bar_height dimen, which leaves the nav bar
        // unshifted.
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    /**
     * Made with the view and reused across rounds; released only by destory.
     */
    private InstrumentVoiceAnalyzer voiceAnalyzer = new InstrumentVoiceAnalyzer();

    /**
     * Starts true and is cleared by the first status 0, so consecutive 0 results collapse the bars
     * only once; a 1 or 2 result sets it again.
     */
    private Boolean validStatus = true;

    /**
     * Status 0 collapses every bar, 1 applies the per-string result, 2 scores the whole chord and
     * plays the sound, 4 loads the next chord; other values are only logged.
     */
    private void updateUI(int status, List<Integer> result) {
        if (status == 0) {
            if (this.validStatus) {
                this.validStatus = false;
                this.partAnswerCorrent(null);
            }
        } else if (status == 1 || status == 2) {
            // 存在正确的
            this.validStatus = true;

            if (status == 2) {
                // The same chord's strings go to the analyzer again before scoring; the next chord
                // is loaded only when a status 4 arrives.
                this.refreshRecognizeChordData();
                this.answerCorrect();
                this.player.playVoice();
            } else {
                // 数组一半一半
                this.partAnswerCorrent(result);
            }

        } else if (status == 4) {
            // 下一条数据

            this.configNextData(true);
        } else {
            Log.i("HAHAHA", "+++++++");
        }
    }

    /**
     * Each call registers a fresh listener; results are posted through baseView so updateUI runs
     * on the UI thread.
     */
    public void startAnalysisVoice() {
        // 识别结果回到主线程刷新界面
        this.voiceAnalyzer.listener((status, result) -> baseView.post(new Runnable() {
            @Override
            public void run() {
                updateUI(status, result);
            }
        }));
        this.voiceAnalyzer.start();
    }

    public void stopAnalysisVoice(){
        this.voiceAnalyzer.stop();
    }

    public void releaseAnalysisVoice(){
        this.voiceAnalyzer.release();
    }

    /**
     * Needs nowDataModel set, since it reads its chordArr.
     */
    public void refreshRecognizeChordData(){
        this.voiceAnalyzer.refreshRecognizeChordData(this.nowDataModel.chordArr);
    }


    // uni-app传递的 callback 事件
    public UniJSCallback eventCallBack;

    // 通知UNIApp事件
    public void SendReloadToUNI(){
        // Called after the round has already been reloaded from the pause dialog.
        eventInterface.SendReloadToUNIInterface();
    }

    // UNIApp to Native 事件
    public void UNI_TO_NATIVE_ReStart(){
        // Restarts with the stored chord pool; does nothing if no data has arrived yet.
        reloadAllData(dataArr);
    }

    public void UNI_TO_NATIVE_Pause(){
        // Same pause as the back button, without opening the dialog.
        pause();
    }

    public void SendExitToUNI(){
        eventInterface.SendExitToUNIInterface();
    }

    public void SendOverToUNI(){
        // Reports the number of fully correct chords in the round.
        eventInterface.SendOverToUNIInterface(rightNum);
    }

    /**
     * The timer and the "right" sound exist only once a round has started and a chord was right.
     */
    public void destory(){
        // Needs createView to have run, since navColock is used without a null check.
        releaseAnalysisVoice();
        if (timer != null) timer.cancel();
        navColock.stopPlayVoice();
        if (player != null) player.stopPlayVoice();
    }
}
