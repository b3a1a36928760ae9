/*
 * Holds JavaScript callbacks keyed by integer id in a plain HashMap, and removing an id that is
 * absent does nothing.
 */
package com.bralatro.plugin.common.confusion;

import com.taobao.weex.bridge.JSCallback;

import java.util.HashMap;
import java.util.Map;

public class CallbackRegistry {
  public final Map<Integer, JSCallback> callbacks = new HashMap<>();

  public void removeCallback(int callbackId) {
    callbacks.remove(callbackId);
  }
}
