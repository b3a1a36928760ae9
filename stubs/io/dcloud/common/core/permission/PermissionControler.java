// Stand-in for the uni-app runtime (DCloud SDK): only what this plug-in uses.
package io.dcloud.common.core.permission;

import android.app.Activity;

/** Asks the Activity for permissions; the answer comes back to the modules through the host. */
public class PermissionControler {
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
