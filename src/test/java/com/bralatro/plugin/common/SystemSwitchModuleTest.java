/*
 * Tests SystemSwitchModule against Robolectric's Bluetooth adapter and location manager shadows,
 * which the tests switch on and off before each call. The Bluetooth request is played as a round
 * trip: the module starts an enable activity for a result, and the test hands the result back
 * twice to show the callback answers once.
 */
package com.bralatro.plugin.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;

import io.dcloud.feature.uniapp.UniSDKInstance;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class SystemSwitchModuleTest {
    /**
     * Every provider the location test toggles, one at a time.
     */
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER,
            LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER, LocationManager.FUSED_PROVIDER};
    private Activity activity;
    private ShadowBluetoothAdapter bluetooth;
    private final SystemSwitchModule module = new SystemSwitchModule();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The default adapter's shadow, so its enabled flag can be flipped.
        bluetooth = shadowOf(BluetoothAdapter.getDefaultAdapter());
        module.mUniSDKInstance = new UniSDKInstance(activity);
    }

    @Test
    public void enableBluetoothAdapterAnswersAtOnceOrAfterResult() {
        bluetooth.setEnabled(true);
        RecordingCallback on = new RecordingCallback();
        module.enableBluetoothAdapter(on);
        assertEquals(Arrays.asList(true), on.got);
        // With Bluetooth already on, the module answers true at once and starts no activity, so no
        // pending request is left.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        bluetooth.setEnabled(false);
        // Both outcomes, OK giving true and CANCELED giving false, go through the same request
        // path.
        for (int result : new int[]{Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            RecordingCallback cb = new RecordingCallback();
            module.enableBluetoothAdapter(cb);
            ShadowActivity.IntentForResult req = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, req.intent.getAction());
            assertTrue(cb.got.isEmpty());
            module.onActivityResult(req.requestCode, result, null);
            // The repeated result must not call the callback again; the list must stay at one
            // entry.
            module.onActivityResult(req.requestCode, result, null);
            assertEquals(Arrays.asList(result == Activity.RESULT_OK), cb.got);
        }
    }

    @Test
    public void bluetoothAdapterIsEnabledFollowsAdapter() {
        bluetooth.setEnabled(true);
        assertTrue(module.bluetoothAdapterIsEnabled());
        bluetooth.setEnabled(false);
        assertFalse(module.bluetoothAdapterIsEnabled());
    }

    @Test
    public void gotoOpenLocationServiceOpensSettings() {
        module.gotoOpenLocationService();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void locationServiceIsEnableWhenAnyProviderIsOn() {
        ShadowLocationManager lm = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        for (String p : PROVIDERS) lm.setProviderEnabled(p, false);
        assertFalse(module.locationServiceIsEnable());
        // Each provider is switched on alone and off again, so the check passes only if any single
        // provider is enough.
        for (String p : PROVIDERS) {
            lm.setProviderEnabled(p, true);
            assertTrue(p, module.locationServiceIsEnable());
            lm.setProviderEnabled(p, false);
        }
    }
}
