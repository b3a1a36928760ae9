/*
 * Holds the tuner's shared state and turns a JS-side config into tuning targets, a layout page,
 * sound sources and an engine mode. applyConfig rebuilds strings from the note list and picks a
 * layout code from the instrument type and note count. It swaps in the matching BaseToneLayout
 * page only when that code changes, and then refills voicePaths. The constructor installs a pitch
 * listener on the engine that feeds each reading to noteTracker and posts the UI update to the
 * header view. tunerView and context are not set here and must be assigned before applyConfig runs
 * or the engine reports a pitch.
 */
package com.bralatro.plugin.tuner.fft.confusion;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralatro.plugin.tuner.fft.R;
import com.bralatro.plugin.tuner.fft.TunerView;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.DoubleConsumer;

public class TunerController {

    public PitchTuner engine;
    public NoteTracker noteTracker;
    /**
     * Holds either an instrument type 0..13 or a layout code (100, 101, 200, 700, 1300, 1301)
     * chosen in applyConfig. It selects the page, the sound source and engine.mode.
     */
    public int mode;
    public List<NoteItem> strings;
    public Boolean successAudio;
    public TunerViewController tunerView;
    /**
     * Reference A4 frequency in hertz, passed to NoteUtil.noteFrequency. The default is 440.
     */
    public int referencePitch;
    /**
     * Number of upcoming pitch readings to drop. StringClickListener sets it to 20 when it plays a
     * sound.
     */
    public int delayCounter;
    /**
     * Maps tone name to raw resource name for modes 0, 100 and 101, and voice name to file path
     * for other modes. StringClickListener looks entries up by NoteItem.tone.
     */
    public HashMap voicePaths;
    public PlayerHolder player;
    public Context context;
    public TunerListener listener;
    public UniJSCallback jsCallback;

    public void applyConfig(Map config) {
        // A null config leaves every field and the page unchanged.
        if (config == null) return;

        // 提取基础类型
        int type;
        Object typeObj = config.get("type");

        if (typeObj instanceof String) {
            try {
                // 解析字符串到整形
                type = Integer.parseInt((String) typeObj);
            } catch (NumberFormatException e) {
                // 错误处理：字符串无法转换
                System.err.println("字符串不是有效的整数");
                type = 0; // 使用默认值
            }
        } else if (typeObj instanceof Number) {
            // 安全地处理各种数字类型（Integer, Long, Double...）
            Number numberObj = (Number) typeObj;
            type = numberObj.intValue(); // 获取 int 值，可能进行精度丢失
        } else {
            // 错误处理：既不是字符串也不是数字
            System.err.println("对象既不是字符串也不是数字");
            type = 0; // 使用默认值
        }
        // subType is cast to Integer, so a value boxed as another Number type throws
        // ClassCastException here. Type 0 with subType 1 becomes type 13.
        if (type == 0 && config.get("subType") != null && (Integer)config.get("subType") == 1) {
            type = 13;
        }
        // data has no null check. Types 0, 2, 7 and 13 call size() on it, and the string loop for
        // types 0..13 and setNoteNames read it.
        List<String> data = (List<String>)config.get("data");
        // 左侧琴弦数量
        int leftCount = 3;
        // 特殊布局模式，-1 表示直接使用 type
        int layoutMode = -1;
        // leftCount sets how many leading strings get isLeft = true in the loop below. layoutMode
        // selects a dedicated page for some string counts. For example, type 0 with 7 notes gives
        // 100 and with 12 notes gives 101.
        switch (type) {
            case 0:
                if (data.size() == 7) {
                    layoutMode = 100;
                    leftCount = 3;
                }
                if (data.size() == 12) {
                    layoutMode = 101;
                    leftCount = 6;
                }

                break;

            case 1:
                leftCount = 2;
                break;

            case 2:
                if (data.size() == 4) {
                    leftCount = 4;
                } else if (data.size() == 5) {
                    leftCount = 3;
                    layoutMode = 200;
                } else {
                    leftCount = 3;
                }
                break;

            case 3:
                leftCount = 2;
                break;

            case 4:
                leftCount = 2;
                break;
            case 5:
                leftCount = 4;
                break;

            case 6:
                leftCount = 3;
                break;

            case 7:
                if (data.size() == 5) {
                    layoutMode = 700;
                    leftCount = 3;
                } else {
                    leftCount = 2;
                }
                break;

            case 8:
                leftCount = 2;
                break;

            case 9:
                leftCount = 2;
                break;

            case 10:
                // Type 10 never reads leftCount, because its branch below sets only position.
                leftCount = 21;
                break;

            case 11:
                leftCount = 4;
                break;

            case 12:
                leftCount = 2;
                break;
            case 13:
                if (data.size() == 6) {
                    leftCount = 6;
                } else if (data.size() == 7) {
                    layoutMode = 1300;
                    leftCount = 7;
                } else if (data.size() == 12) {
                    leftCount = 6;
                    layoutMode = 1301;
                } else {
                    leftCount = 3;
                }
                break;

            default:
        }

        // 未知类型时保留原有琴弦和模式
        if (type >= 0 && type <= 13) {
            this.strings.clear();

            for (int index = 0; index < data.size(); ++index) {
                String note = data.get(index);
                // Digits are stripped for the label, so "C#4" becomes "C#". tone keeps the full
                // name, which is used for lookups.
                String label = note.replaceAll("[0-9]", "");
                NoteUtil.noteFrequency(note, this.referencePitch);
                NoteItem item = new NoteItem();
                item.label = label;
                item.tone = note;
                item.nameView = null;
                item.isTuned = false;
                item.isSelected = false;


                // Type 8 alternates. Even indices are on the left, and each pair shares a position:
                // indices 0 and 1 give 0, indices 2 and 3 give 1.
                if (type == 8) {
                    item.isLeft = index % 2 == 0;
                    item.position = index / 2;
                } else {
                    if (type != 6) {
                        if(type != 9) {
                            if(type != 10) {
                                // Left strings count down toward the split and right strings count
                                // up from it. With leftCount 3 and six notes, indices 0, 1 and 2
                                // get left positions 2, 1 and 0, and indices 3, 4 and 5 get right
                                // positions 0, 1 and 2.
                                item.isLeft = index>=leftCount?false:true;
                                item.position = item.isLeft ? leftCount-index-1 : index-leftCount;
                            }else {
                                // Type 10 only sets the position. isLeft keeps its value from
                                // NoteItem.
                                item.position = index ;
                            }
                        } else{
                            // Types 9 and 6 put every string on the left, positioned by index.
                            item.isLeft = true;
                            item.position = index;
                        }
                    }else{
                        item.isLeft = true;
                        item.position = index;
                    }
                }

                strings.add(item);
            }

            // A layout code, when one is chosen, replaces the type as mode. For example, type 2
            // with five notes gives 200.
            if (layoutMode != -1) {
                mode = layoutMode;
            } else {
                mode = type;
            }
        }

        // 按调式计算各音的音级
        if (type == 11) {
            String major = "C";
            if (config.get("major") != null) {
                major = (String) config.get("major");
            }
            // Returns one index per note in data, so the list lines up with strings, which were
            // built from the same list. An absent major means C.
            List<Integer> intervalIndices = NoteUtil.intervalIndices(data, major);
            for (int i = 0; i < strings.size(); i++) {
                strings.get(i).degree = intervalIndices.get(i);
            }
        }

        // The view shares the same list object, so later isTuned and isSelected changes are seen
        // by both.
        tunerView.keys = this.strings;

        // 切换到与模式对应的布局，模式未变时沿用当前布局
        Boolean needsNewLayout = Boolean.TRUE;
        BaseToneLayout current = tunerView.page;
        if (current != null) {
            // With the same layout code, the existing page is reused and only rebound below.
            // Otherwise its root is detached from its parent before the new page is added.
            if (current.layoutType == mode) {
                needsNewLayout = Boolean.FALSE;
            } else {
                ViewGroup parent = (ViewGroup) current.rootView.getParent();
                if (parent != null) {
                    parent.removeView(tunerView.page.rootView);
                }
            }
        }
        if (needsNewLayout) {
            RelativeLayout bottomView = tunerView.headerView.findViewById(R.id.bottom_view);
            BaseToneLayout layout = null;
            // mode is only ever 0..13 or one of the layout codes handled here, so layout is never
            // null at the next step.
            switch (mode) {
                case 0:
                    layout = new SixStringPage(tunerView.context);
                    break;
                case 1:
                    layout = new UkuleleTunerView(tunerView.context);
                    break;
                case 2:
                    layout = new BassFourView(tunerView.context);
                    break;
                case 3:
                    layout = new ViolinTunerView(tunerView.context);
                    break;
                case 4:
                    layout = new GuitarFourPanel(tunerView.context);
                    break;
                case 5:
                    layout = new MandolinLayout(tunerView.context);
                    break;
                case 6:
                    layout = new BalalaikaTunerView(tunerView.context);
                    break;
                case 7:
                    layout = new BanjoTunerView(tunerView.context);
                    break;
                case 8:
                    layout = new PipaTunerView(tunerView.context);
                    break;
                case 9:
                    layout = new ErhuTunerView(tunerView.context);
                    break;
                case 10:
                    layout = new GuzhengPanel(tunerView.context);
                    break;
                case 11:
                    layout = new GuqinPanel(tunerView.context);
                    break;
                case 12:
                    layout = new ZhongruanTunerView(tunerView.context);
                    break;
                case 13:
                    layout = new GuitarSixStringLayout(tunerView.context);
                    break;
                case 100:
                    layout = new SevenStringPage(tunerView.context);
                    break;
                case 101:
                    layout = new TwelveStringPage(tunerView.context);
                    break;
                case 200:
                    layout = new BassFiveView(tunerView.context);
                    break;
                case 700:
                    layout = new BanjoFiveTunerView(tunerView.context);
                    break;
                case 1300:
                    layout = new GuitarSevenStringLayout(tunerView.context);
                    break;
                case 1301:
                    layout = new GuitarTwelveStringLayout(tunerView.context);
                    break;
                default:
                    break;
            }
            // layoutType is the value the reuse check above compares against on the next call.
            layout.layoutType = mode;
            Log.i("FAFA", "茶庄+++++++++++++++++++1");
            View layoutView = layout.createView();
            Log.i("FAFA", "茶庄+++++++++++++++++++3");
            layoutView.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            // The new page fills bottom_view inside the header view.
            bottomView.addView(layoutView);
            Log.i("FAFA", "茶庄+++++++++++++++++++2");
            layout.changeListener = new SwitchOffListener(tunerView);
            tunerView.page = layout;
        }

        // Rebinding also runs for reused pages, because strings may hold new NoteItem objects.
        tunerView.page.bindTones(this.strings);
        tunerView.page.setMirrored(tunerView.leftHanded);

        // data goes to the tracker as given, for any type.
        this.noteTracker.setNoteNames(data);

        // Cleared on every call, so sounds from a previous config never carry over.
        this.voicePaths.clear();

        // 音频资源加载
        if (this.mode == 0 || this.mode == 100 || this.mode == 101) {
            // 默认音源，组合音频资源名
            for (NoteItem string : this.strings) {
                String tone = string.tone;

                // The resource name comes from the tone: '#' becomes '_' and the result is
                // lowercased, so "C#4" looks up guitar_c_4.
                String voiceKey = "guitar_" + tone.replace('#', '_').toLowerCase();
                Context ctx = this.context;
                int resId = ctx.getResources().getIdentifier(voiceKey, "raw", ctx.getPackageName());
                // 如果资源ID不为0，则说明资源存在
                if (resId != 0) {
                    this.voicePaths.put(tone, voiceKey);
                }

            }
        } else {
            // 外部音频文件
            List<Map<String, String>> files = (List<Map<String, String>>) config.get("voices");
            if (files != null) {
                for (int i = 0; i < files.size(); i++) {
                    Map<String, String> voice = files.get(i);
                    String filePath = voice.get("fullPath");
                    if (filePath != null) {
                        File file = new File(filePath);
                        if (!file.exists()) continue;
                        String name = voice.get("name");
                        this.voicePaths.put(name, filePath);
                    }
                }
            }
        }

        // Engine mode is 1 for the type 13 family, 2 for modes 8..12, and 0 otherwise.
        if (mode == 13 || mode == 1300 || mode == 1301) {
            this.engine.mode = 1;
        } else if (mode >= 8 && mode <= 12) {
            this.engine.mode = 2;
        }else {
            this.engine.mode = 0;
        }

    }

    public void setupPitchListener() {
        // Called by the engine for each detected pitch. While delayCounter is positive, the
        // reading is dropped and the counter is decremented. Otherwise the tracker is updated and
        // the UI work is posted.
        DoubleConsumer listener = (pitch) -> {
            if (this.delayCounter <= 0) {
                // The Runnable reads noteTracker.toneInfo when it runs, so it may see a newer
                // reading than this pitch.
                this.noteTracker.onPitch(pitch);
                // 在 UI 线程刷新界面
                this.tunerView.headerView.post(new Runnable() {
                    @Override
                    public void run() {
                        TunerController controller = TunerController.this;
                        ToneInfo reading = controller.noteTracker.toneInfo;
                        // One branch moves the indicator and updates string states from the
                        // reading. The other, taken when isActive is true, resets the view once.
                        if (!reading.isActive) {
                            TunerViewController view = controller.tunerView;
                            float offset = (float) reading.centsOffset;
                            // currentX and previous both take the last shown offset. idle is
                            // cleared and the easing step restarts from 0.
                            float previous = view.currentX = view.lastX;
                            Boolean state = view.idle = Boolean.FALSE;
                            view.easeStep = 0;
                            // 偏移跳变过大时与上一次取平均，减少抖动
                            if (Math.abs(offset - previous) > 20.0F) {
                                float currentX = view.currentX;
                                // A previous value of 0 skips the average. For example, a previous
                                // 10 and a new 40 differ by 30, so 25 is shown and stored as
                                // lastX.
                                if (currentX != 0.0F) {
                                    offset = (float) ((offset + currentX) / 2.0);
                                }
                            }
                            view.lastX = offset;
                            view.updateIndicator(offset, state);

                            ToneInfo latest = controller.noteTracker.toneInfo;
                            String toneName = latest.toneName;
                            Boolean isTuned = latest.isTuned;
                            // The matching key is selected on the first reading and marked tuned
                            // on a later tuned reading, and other selected keys are deselected.
                            // applyToneState runs only for a key that changed, because the
                            // continue statements skip the rest.
                            for (NoteItem k : view.keys) {
                                if (k.tone.equals(toneName)) {
                                    if (k.isSelected) {
                                        if (!isTuned || k.isTuned) {
                                            continue;
                                        }
                                        k.isTuned = true;
                                    } else {
                                        k.isSelected = true;
                                    }
                                } else {
                                    if (!k.isSelected) {
                                        continue;
                                    }
                                    k.isSelected = false;
                                }
                                view.page.applyToneState(k);
                            }

                            controller.tunerView.animateScale(controller.noteTracker.toneInfo.progress);
                            if (controller.noteTracker.toneInfo.isTuned) {
                                // The confirmation tone plays on every tuned reading while
                                // successAudio is true.
                                if (controller.successAudio) {
                                    PlayerHolder holder = controller.player;
                                    holder.tonePlayer.setVolume(0.8F, 0.8F);
                                    holder.tonePlayer.setLooping(false);
                                    holder.tonePlayer.start();
                                }
                                // The listener must be a TunerView.ControllerListener for this
                                // cast. The finish callback fires on each tuned reading while
                                // every string is tuned, not just once.
                                if (controller.listener != null) {
                                    Boolean allTuned = Boolean.TRUE;
                                    for (NoteItem k : controller.strings) {
                                        if (!k.isTuned) {
                                            allTuned = Boolean.FALSE;
                                            break;
                                        }
                                    }
                                    if (allTuned) {
                                        ((TunerView.ControllerListener) controller.listener).owner.NATIVE_TO_UNI_TunerFinish();
                                    }
                                }
                            }
                        } else {
                            TunerViewController view = controller.tunerView;
                            // Runs only on the transition. Setting idle to TRUE keeps repeated
                            // readings in this state from resetting the view again.
                            if (!view.idle) {
                                view.currentX = 0.0F;
                                view.lastX = 0.0F;
                                view.updateIndicator(0.0F, view.idle = Boolean.TRUE);
                                // Selections are cleared only while the switch reports on.
                                // Otherwise they stay as they are.
                                if (view.switchButton.getSwitchStatus()) {
                                    for (NoteItem k : view.keys) {
                                        if (!k.isSelected) {
                                            continue;
                                        }
                                        k.isSelected = false;
                                        view.page.applyToneState(k);
                                    }
                                }
                                view.animateScale(0.0);
                                view.moveIndicator(0.0F);
                            }
                        }

                        // 根据提示状态显示操作文字
                        TunerViewController hintView = controller.tunerView;
                        // tipsIndex values 1, 2 and 3 pick the header prompt, and 0 or any other
                        // value leaves the current text. A page without headerText shows nothing.
                        int hint = controller.noteTracker.toneInfo.tipsIndex;
                        if (hint != 0) {
                            TextView headerText;
                            String text;
                            if (hint == 1) {
                                headerText = hintView.page.headerText;
                                if (headerText == null) {
                                    return;
                                }
                                text = "请拨动琴弦进行校准";
                            } else if (hint == 2) {
                                headerText = hintView.page.headerText;
                                if (headerText == null) {
                                    return;
                                }
                                text = "请缓慢扭紧旋钮";
                            } else {
                                if (hint != 3) {
                                    return;
                                }
                                headerText = hintView.page.headerText;
                                if (headerText == null) {
                                    return;
                                }
                                text = "请缓慢扭松旋钮";
                            }
                            headerText.setText(text);
                        }
                    }
                });
            } else {
                // Counts down the pause set by StringClickListener. This reading is not sent to
                // the tracker.
                --this.delayCounter;
            }

        };
        // Replaces any listener the engine had. The constructor calls this after creating engine,
        // which this line depends on.
        this.engine.pitchListener = listener;
    }

    /**
     * Defaults are mode 0, empty strings and voicePaths, A4 = 440 Hz, the success tone on, and no
     * pause.
     */
    public TunerController() {
        this.engine = new PitchTuner();
        this.noteTracker = new NoteTracker();
        this.mode = 0;
        this.strings = new ArrayList();
        this.voicePaths = new HashMap();
        this.referencePitch = 440;
        this.successAudio = true;
        this.delayCounter = 0;
        this.setupPitchListener();
    }

    /**
     * The constructor always sets engine, so this throws only if the public field is later set to
     * null.
     */
    public final void checkInitialized() {
        if (this.engine == null) {
            throw new IllegalStateException("Tuner not initialized.");
        }
    }
}
