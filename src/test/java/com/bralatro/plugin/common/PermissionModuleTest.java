/*
 * Tests PermissionModule with Robolectric's shadows in place of the system: grants are set on the
 * application shadow, and requests are read back from the activity shadow. The request helper
 * plays the whole round trip, checking that the callback stays silent until the host delivers the
 * result, then delivering it twice.
 */
package com.bralatro.plugin.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import io.dcloud.feature.uniapp.UniSDKInstance;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class PermissionModuleTest {
    private static final String MIC = Manifest.permission.RECORD_AUDIO;
    private Activity activity;
    private ShadowApplication app;
    private final PermissionModule module = new PermissionModule();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        app = shadowOf(activity.getApplication());
        module.mUniSDKInstance = new UniSDKInstance(activity);
    }

    /** The page asks; the user answers; the host hands the answer to the module. */
    private RecordingCallback request(boolean grant) {
        RecordingCallback cb = new RecordingCallback();
        module.requestPermission(MIC, cb);
        ShadowActivity.PermissionsRequest req = shadowOf(activity).getLastRequestedPermission();
        // The module asks the activity for exactly the one permission.
        assertArrayEquals(new String[]{MIC}, req.requestedPermissions);
        assertTrue(cb.got.isEmpty());
        if (grant) app.grantPermissions(MIC); else app.denyPermissions(MIC);
        // The grant array is read from the current shadow state, so it matches what
        // grantPermissions or denyPermissions just set.
        int[] grants = {activity.checkSelfPermission(MIC)};
        module.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, grants);
        // The duplicate delivery checks that the callback answers only once;
        // requestPermissionAnswersOnceWithGrant expects a one-element list.
        module.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, grants);
        return cb;
    }

    @Test
    public void requestPermissionAnswersOnceWithGrant() {
        assertEquals(Arrays.asList(true), request(true).got);
        assertEquals(Arrays.asList(false), request(false).got);
    }

    @Test
    public void checkPermissionReadsCurrentGrant() {
        app.grantPermissions(MIC);
        assertTrue(module.checkPermission(MIC));
        app.denyPermissions(MIC);
        assertFalse(module.checkPermission(MIC));
    }

    @Test
    public void gotoAppPermissionSettingOpensThisAppsDetails() {
        module.gotoAppPermissionSetting();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // The intent must point at this app's own package through a package: URI.
        assertEquals("package:" + activity.getPackageName(), intent.getDataString());
    }
}
