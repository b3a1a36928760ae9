/*
 * Bridges runtime permission checks and requests to uni-app JavaScript. requestPermission files
 * the JS callback in a CallbackRegistry under a random request code and asks PermissionControler
 * for the permission. The platform later delivers the outcome to onRequestPermissionsResult, which
 * passes it to handleRequestPermissionResult to answer and forget the matching callback.
 * checkPermission and gotoAppPermissionSetting act at once and keep no state.
 */
package com.bralatro.plugin.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.bralatro.plugin.common.confusion.CallbackRegistry;
import com.taobao.weex.bridge.JSCallback;

import io.dcloud.common.core.permission.PermissionControler;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.concurrent.ThreadLocalRandom;

public class PermissionModule extends UniModule {
    private final static String TAG = "PermissionModule";

    private final CallbackRegistry requestPermissionEvent = new CallbackRegistry();

    /**
     * Codes with no stored callback return early, so results for requests made elsewhere pass
     * through untouched; only the first grant result decides the answer, e.g. {0}
     * (PERMISSION_GRANTED) gives true and {-1} gives false.
     */
    public void handleRequestPermissionResult(int requestCode, int[] grantResults) {
        JSCallback callback = requestPermissionEvent.callbacks.get(requestCode);
        if (callback == null) return;

        // An interrupted request brings no results and counts as refused.
        if (grantResults == null || grantResults.length == 0) grantResults = new int[]{PackageManager.PERMISSION_DENIED};

        callback.invoke(grantResults[0] == PackageManager.PERMISSION_GRANTED);
        requestPermissionEvent.removeCallback(requestCode);
    }

    @UniJSMethod(uiThread = false)
    public void requestPermission(String permission, UniJSCallback callback) {
        Activity activity = (Activity) mUniSDKInstance.getContext();
        // nextInt excludes its upper bound, so codes fall in 35000 to 59999; the callback is
        // stored before the request starts so that the result can find it.
        int requestCode = ThreadLocalRandom.current().nextInt(35000, 60000);
        requestPermissionEvent.callbacks.put(requestCode, callback);

        try {
            PermissionControler.requestPermissions(activity, new String[]{permission}, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
            requestPermissionEvent.removeCallback(requestCode);
            callback.invoke(false);
        }
    }

    @UniJSMethod(uiThread = false)
    public boolean checkPermission(String permission) {
        Activity activity = (Activity) mUniSDKInstance.getContext();
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    @UniJSMethod(uiThread = false)
    public void gotoAppPermissionSetting() {
        Context context = mUniSDKInstance.getContext();
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        context.startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        handleRequestPermissionResult(requestCode, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
