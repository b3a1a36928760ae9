/*
 * Lets uni-app JavaScript check and switch on Bluetooth and check location services.
 * enableBluetoothAdapter answers at once when there is no adapter or it is already on; otherwise
 * it stores the callback in the public enableBluetoothEvent registry under a random request code
 * and starts the system enable dialog. The dialog's outcome comes back through onActivityResult to
 * handleEnableBluetoothResult. The location methods act immediately and keep no state.
 */
package com.bralatro.plugin.common;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.Log;

import com.bralatro.plugin.common.confusion.CallbackRegistry;
import com.taobao.weex.bridge.JSCallback;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.concurrent.ThreadLocalRandom;

public class SystemSwitchModule extends UniModule {
    private static final String TAG = "SystemSwitchModule";
    public final CallbackRegistry enableBluetoothEvent = new CallbackRegistry();

    @UniJSMethod(uiThread = false)
    public void enableBluetoothAdapter(UniJSCallback callback) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            Log.e(TAG, "The device does not support Bluetooth.");
            callback.invoke(false);
        } else if (!adapter.isEnabled()) {
            // Codes range over 35000 to 59999 since nextInt excludes its upper bound; the callback
            // is registered before the dialog starts so that a returning result can find it.
            int requestCode = ThreadLocalRandom.current().nextInt(35000, 60000);
            enableBluetoothEvent.callbacks.put(requestCode, callback);
            try {
                Activity activity = (Activity) mUniSDKInstance.getContext();
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                activity.startActivityForResult(intent, requestCode);
            } catch (Exception e) {
                e.printStackTrace();
                enableBluetoothEvent.removeCallback(requestCode);
                callback.invoke(false);
            }
        } else {
            Log.i(TAG, "Bluetooth is enabled.");
            callback.invoke(true);
        }
    }

    /**
     * Unknown request codes are ignored, leaving other activity results alone; RESULT_OK (-1)
     * yields true and any other code, such as RESULT_CANCELED (0) when the user declines, yields
     * false.
     */
    public void handleEnableBluetoothResult(int requestCode, int resultCode) {
        JSCallback callback = enableBluetoothEvent.callbacks.get(requestCode);
        if (callback == null) return;

        callback.invoke(Activity.RESULT_OK == resultCode);
        enableBluetoothEvent.removeCallback(requestCode);
    }

    @UniJSMethod(uiThread = false)
    public boolean bluetoothAdapterIsEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            Log.e(TAG, "The device does not support Bluetooth.");
            return false;
        }
        return adapter.isEnabled();
    }

    @UniJSMethod(uiThread = false)
    public void gotoOpenLocationService() {
        Context context = mUniSDKInstance.getContext();
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        context.startActivity(intent);
    }

    @UniJSMethod(uiThread = false)
    public boolean locationServiceIsEnable() {
        Context context = mUniSDKInstance.getContext();
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // Location counts as enabled if any one of the four providers is on; e.g. GPS off but
        // network on returns true.
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean passive = locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);
        boolean fused = locationManager.isProviderEnabled(LocationManager.FUSED_PROVIDER);

        return gps || network || passive || fused;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        handleEnableBluetoothResult(requestCode, resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
