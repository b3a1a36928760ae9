// Stand-in for the uni-app runtime (DCloud SDK): only what this plug-in uses.
package io.dcloud.feature.uniapp.bridge;

import com.taobao.weex.bridge.JSCallback;

/** The uni-app flavour of the page's callback. */
public interface UniJSCallback extends JSCallback {
}
