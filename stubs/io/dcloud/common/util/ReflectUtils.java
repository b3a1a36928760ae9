// Stand-in for the uni-app runtime (DCloud SDK): only what this plug-in uses.
package io.dcloud.common.util;

import android.app.ActivityThread;
import android.content.Context;

/** The running Application, as the host finds it. */
public class ReflectUtils {
    public static Context getApplicationContext() {
        return ActivityThread.currentApplication();
    }
}
