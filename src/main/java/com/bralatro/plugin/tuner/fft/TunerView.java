/*
 * Hosts the tuner UI as a uni-app component backed by a RelativeLayout. initComponentHostView
 * builds a TunerController along with its TunerViewController, player and click listener, then
 * inflates the layout. It wires the progress line, slider lines, cursor panel, switch and scroll
 * ticker, then applies a default six-note configuration. The UNI_TO_NATIVE methods and the
 * analyzer controls all act on that controller, so they depend on the host view having been
 * created first. NATIVE_TO_UNI_TunerFinish sends a global event back to JavaScript.
 */
package com.bralatro.plugin.tuner.fft;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bralatro.plugin.tuner.fft.confusion.ControllerBinding;
import com.bralatro.plugin.tuner.fft.confusion.CursorView;
import com.bralatro.plugin.tuner.fft.confusion.PlayerHolder;
import com.bralatro.plugin.tuner.fft.confusion.ScrollControllerBinding;
import com.bralatro.plugin.tuner.fft.confusion.ScrollTicker;
import com.bralatro.plugin.tuner.fft.confusion.StringClickListener;
import com.bralatro.plugin.tuner.fft.confusion.TunerController;
import com.bralatro.plugin.tuner.fft.confusion.TunerListener;
import com.bralatro.plugin.tuner.fft.confusion.TunerViewController;
import com.bralatro.plugin.tuner.fft.confusion.ViewUtils;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class TunerView extends UniComponent<RelativeLayout> {
  private TunerController controller;

  /**
   * Hands the controller's finish back to this component.
   */
  public static class ControllerListener implements TunerListener {
    /**
     * Refers back to the component that created this listener in initComponentHostView.
     */
    public final TunerView owner;

    public ControllerListener(TunerView owner) {
      this.owner = owner;
    }
  }

  /**
   * After the controller's initialization check, this only sets the engine's state to 0; the
   * engine is not released here.
   */
  @UniJSMethod(uiThread = false)
  public void stopAnalyze() {
    this.controller.checkInitialized();
    this.controller.engine.state = 0;
  }

  @UniJSMethod(uiThread = true)
  public void UNI_TO_NATIVE_RefreshData(Map data) {
    this.controller.applyConfig(data);
  }

  @UniJSMethod(uiThread = true)
  public void UNI_TO_NATIVE_ConfigProfessionalModel(Boolean professional) {
    this.controller.tunerView.tenthsMode = professional;
  }

  @UniJSMethod(uiThread = true)
  public void UNI_TO_NATIVE_ConfigLeftHandOperation(Boolean left) {
    // Stores the flag and mirrors the page in the same call, so the two settings never disagree.
    TunerViewController tunerView = this.controller.tunerView;
    tunerView.leftHanded = left;
    tunerView.page.setMirrored(left);
  }

  @UniJSMethod(uiThread = true)
  public void UNI_TO_NATIVE_ConfigSuccessAudio(Boolean play) {
    this.controller.successAudio = play;
  }

  /**
   * Does the same as resume: it checks the controller, then starts the engine.
   */
  @UniJSMethod(uiThread = false)
  public void tunerInitialization() {
    this.controller.checkInitialized();
    this.controller.engine.start();
  }

  @UniJSMethod(uiThread = false)
  public void resume() {
    this.controller.checkInitialized();
    this.controller.engine.start();
  }

  @UniJSMethod
  public void uniToNativeEventBlock(UniJSCallback callback) {
    // A callback sent before the host view exists is dropped, because the controller is only
    // created in initComponentHostView.
    if (this.controller != null) {
      this.controller.jsCallback = callback;
    }
  }

  public void NATIVE_TO_UNI_TunerFinish() {
    // Fires with an empty map, so JavaScript receives only the event name.
    mUniSDKInstance.fireGlobalEventCallback("NATIVE_TO_UNI_TunerFinish", new HashMap<>());
  }

  public TunerView(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
    super(instance, parent, basicComponentData);
  }

  @Override
  public RelativeLayout initComponentHostView(Context context) {
    // One shared toast with empty text, shown centered with the short duration.
    ViewUtils.toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
    ViewUtils.toast.setGravity(Gravity.CENTER, 0, 0);

    // The controller is built before the views because StringClickListener receives the controller
    // itself, so the controller must already exist.
    this.controller = new TunerController();
    this.controller.context = context;
    this.controller.tunerView = new TunerViewController();
    this.controller.tunerView.listener = new StringClickListener(this.controller, context);

    this.controller.player = new PlayerHolder(context);

    TunerViewController tunerView = this.controller.tunerView;
    tunerView.context = context;

    tunerView.headerView = (RelativeLayout)((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tuner_view_layout, null);
    RelativeLayout mRelativeLayout = tunerView.headerView;
    tunerView.animatedView = mRelativeLayout.findViewById(R.id.progress_line);
    GradientDrawable gradientDrawable = new GradientDrawable();
    // A rectangle rounded with a 6dp corner radius.
    gradientDrawable.setShape(GradientDrawable.RECTANGLE);
    gradientDrawable.setCornerRadius(ViewUtils.dpToPx(tunerView.context, 6.0F));
    gradientDrawable.setColor(Color.parseColor("#7DFFD7"));
    tunerView.animatedView.setBackground(gradientDrawable);
    tunerView.leftSliderLine = mRelativeLayout.findViewById(R.id.silder_line_1);
    tunerView.rightSliderLine = mRelativeLayout.findViewById(R.id.silder_line_2);
    // The right slider line starts shifted up by the 60dp value, as a negative Y offset.
    tunerView.rightSliderLine.setY(-ViewUtils.dpToPx(tunerView.context, 60.0F));
    tunerView.gridView = mRelativeLayout.findViewById(R.id.grid_view);

    RelativeLayout relativeLayout = mRelativeLayout.findViewById(R.id.header_rl_view);
    tunerView.cursor = new CursorView();
    tunerView.cursor.inflateLayout(tunerView.context);

    // f is the 160dp reference height that the cursor panel's top margin is measured from.
    float f = ViewUtils.dpToPx(tunerView.context, 160.0F);
    DisplayMetrics displayMetrics = new DisplayMetrics();
    ((WindowManager)tunerView.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);

    // center the cursor panel horizontally
    int leftMargin = (int)((displayMetrics.widthPixels - ViewUtils.dpToPx(tunerView.context, 46.0F)) / 2.0D);
    // The top margin is the 160dp value minus the 117dp value. leftMargin subtracts the 46dp panel
    // width from the screen width and halves the result. For example, if the 46dp value came to
    // 138px on a 1080px-wide display, leftMargin is (1080 - 138) / 2 = 471.
    int topMargin = (int)(f - ViewUtils.dpToPx(tunerView.context, 117.0F));
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewUtils.dpToPx(tunerView.context, 46.0F), ViewUtils.dpToPx(tunerView.context, 57.0F));
    layoutParams.setMargins(leftMargin, topMargin, 0, 0);
    relativeLayout.addView(tunerView.cursor.rootLayout, layoutParams);

    tunerView.switchButton = mRelativeLayout.findViewById(R.id.switch_example);
    // The switch is set to on before its listener is attached, so this initial status does not go
    // through ControllerBinding.
    tunerView.switchButton.setSwitchStatus(true);
    tunerView.switchButton.listener = new ControllerBinding(tunerView);
    tunerView.ticker = new ScrollTicker(new ScrollControllerBinding(tunerView));
    // The start time is recorded before the first tick is posted on the ticker's handler, 15 ms
    // later.
    tunerView.ticker.startTimeMillis = System.currentTimeMillis();
    tunerView.ticker.handler.postDelayed(tunerView.ticker.tickTask, 15L);
    // The default configuration is type "0" with the six notes E2 A2 D3 G3 B3 E4. It goes through
    // the same applyConfig path as UNI_TO_NATIVE_RefreshData.
    Map<String, Object> params = new HashMap<>();
    params.put("type", "0");
    params.put("data", Arrays.asList(new String[] { "E2", "A2", "D3", "G3", "B3", "E4" }));
    this.controller.applyConfig(params);
    // The controller hands the finish back to this component through its listener.
    this.controller.listener = new ControllerListener(this);
    return mRelativeLayout;
  }

  /**
   * Tears down this component's engine after the base destroy: the recording loop ends, and the
   * recorder is stopped and freed on the engine's thread once the loop has let it go.
   */
  @Override
  public void destroy() {
    super.destroy();
    // checkInitialized runs after super.destroy, so if it throws, the base teardown has already
    // completed.
    this.controller.checkInitialized();
    this.controller.engine.release();
  }
}
