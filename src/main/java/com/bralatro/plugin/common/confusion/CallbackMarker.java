package com.bralatro.plugin.common.confusion;

/**
 * Marker interface with no methods; it only tags implementing types.
 */
public interface CallbackMarker {
}
