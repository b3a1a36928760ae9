// Stand-in for the uni-app runtime (DCloud SDK): only what this plug-in uses.
package io.dcloud.feature.uniapp.ui.component;

/** A component's parent container; this plug-in does not use it. */
public class AbsVContainer {
}
