/*
 * Native chord-practice component for a uni-app page: InstrumenView builds and runs the host view,
 * and this class relays calls between it and the JavaScript side. Incoming chord strings are
 * parsed into ChordDataModel objects and handed to InstrumenView. InstrumenView's reload, exit and
 * finish events go back out as global events. Without microphone permission, the parsed list is
 * parked in data until the permission result arrives.
 */
package com.bralatro.uniplugin.testview;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bralatro.uniplugin.testview.tool.ChordDataModel;
import com.bralatro.uniplugin.testview.tool.ChordRecTool;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestView extends UniComponent<RelativeLayout> {

    /**
     * Request code that onRequestPermissionsResult matches to pick out the answer to toOpen().
     */
    private final static int REQUEST_MICROPHONE = 100;

    private InstrumenView instrumenView;
    /**
     * Holds the chord list parsed while permission was missing, so onRequestPermissionsResult can
     * load it after a grant.
     */
    private List<ChordDataModel> data;

    public TestView(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected RelativeLayout initComponentHostView(Context context) {
        // Each callback forwards one InstrumenView event to the method here that fires the
        // matching global event.
        instrumenView = new InstrumenView(new EventInterface() {
            @Override
            public void SendReloadToUNIInterface() {
                SendReloadToUNI();
            }

            @Override
            public void SendExitToUNIInterface() {
                SendExitToUNI();
            }

            @Override
            public void SendOverToUNIInterface(int correct) {
                SendOverToUNI(correct);
            }
        });
        return instrumenView.createView(context);
    }

    @UniJSMethod(uiThread = true)
    public void UNI_TO_NATIVE_SendChordData(Map map){
        //uni传递过来的乐器押弦参数
        List<String> datas = (List<String>) map.get("data");
        // One model per string in "data", in order; a missing or empty list still reaches
        // InstrumenView as an empty list.
        List<ChordDataModel> chordDataList = new ArrayList<>();
        if (datas != null){
            if (datas.size() > 0){
                for (String str: datas){
                    ChordDataModel model = ChordRecTool.parseChordData(str);
                    chordDataList.add(model);
                }
            }
        }
        
        
        // Each call without permission shows the toast, asks again and replaces the parked list,
        // so only the latest data is loaded after a grant.
        if (!hasPermission()){
            Toast.makeText(getContext(), "您还没有录音权限",Toast.LENGTH_SHORT).show();
            toOpen();
            data = chordDataList;
            return;
        }
        
        instrumenView.reloadAllData(chordDataList);
    }

    public void SendReloadToUNI(){
        mUniSDKInstance.fireGlobalEventCallback("NATIVE_TO_UNI_ReStart", new HashMap<>());
    }

    @UniJSMethod(uiThread = true)
    public void UNI_TO_NATIVE_ReStart(){
        instrumenView.UNI_TO_NATIVE_ReStart();
    }

    @UniJSMethod
    public void UNI_TO_NATIVE_Pause(){
        instrumenView.UNI_TO_NATIVE_Pause();
    }

    public void SendExitToUNI(){
        mUniSDKInstance.fireGlobalEventCallback("NATIVE_TO_UNI_Exit", new HashMap<>());
    }

    /**
     * The payload is {"correct": correct}, while reload and exit send an empty map.
     */
    public void SendOverToUNI(int correct){
        HashMap<String,Object> map = new HashMap<>();
        map.put("correct", correct);
        mUniSDKInstance.fireGlobalEventCallback("NATIVE_TO_UNI_Over", map);
    }

    @UniJSMethod
    public void uniToNativeEventBlock(UniJSCallback eventCallBack){
        // A callback that arrives before the host view exists is dropped.
        if (instrumenView != null){
            instrumenView.eventCallBack = eventCallBack;
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        instrumenView.destory();
    }

    private boolean hasPermission() {
        return ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    private void toOpen(){
        // The component's context must be an Activity for this cast to succeed.
        ActivityCompat.requestPermissions((Activity) getContext(), new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_MICROPHONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_MICROPHONE) {
            // Only the first result is read, since RECORD_AUDIO is the only permission asked for;
            // a denial leaves the list parked and nothing loaded.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                instrumenView.reloadAllData(data);
            }
        }
    }

}
