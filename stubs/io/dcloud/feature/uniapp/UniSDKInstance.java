// Stand-in for the uni-app runtime (DCloud SDK): only what this plug-in uses.
package io.dcloud.feature.uniapp;

import android.content.Context;

import java.util.Map;

/** One page's instance: its Context, and the channel for global events to the page. */
public class UniSDKInstance {
    /** What the page does with a global event. */
    public interface GlobalEventListener {
        void onEvent(String eventName, Map<String, Object> params);
    }

    private final Context context;
    private GlobalEventListener globalEventListener;

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /** The page listens for global events here. */
    public void setGlobalEventListener(GlobalEventListener listener) {
        this.globalEventListener = listener;
    }

    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        if (globalEventListener != null) {
            globalEventListener.onEvent(eventName, params);
        }
    }
}
