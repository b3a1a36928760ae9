/*
 * Exposes one uni-app JS method, test, which runs off the UI thread and only writes an info log
 * line.
 */
package com.bralatro.uniplugin.testview;

import android.util.Log;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.common.UniModule;

public class TestModule extends UniModule {
    @UniJSMethod(uiThread = false)
    public void test() {
        Log.i("HAHAHA", "+++++++");
    }
}
