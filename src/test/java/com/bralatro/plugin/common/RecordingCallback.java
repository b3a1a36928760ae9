/*
 * Collects values from both delivery paths into one list in arrival order, so tests can count a
 * module's answers and check them.
 */
package com.bralatro.plugin.common;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.ArrayList;
import java.util.List;

/** The page's callback: records what it gets. */
class RecordingCallback implements UniJSCallback {
    final List<Object> got = new ArrayList<>();

    @Override
    public void invoke(Object data) {
        got.add(data);
    }

    @Override
    public void invokeAndKeepAlive(Object data) {
        got.add(data);
    }
}
