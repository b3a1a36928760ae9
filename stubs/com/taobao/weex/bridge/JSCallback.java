// Stand-in for the uni-app runtime (weex bridge): only what this plug-in uses.
package com.taobao.weex.bridge;

/** A callback into the page; the page hands it in. */
public interface JSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
