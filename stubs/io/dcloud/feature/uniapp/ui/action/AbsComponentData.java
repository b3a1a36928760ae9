// Stand-in for the uni-app runtime (DCloud SDK): only what this plug-in uses.
package io.dcloud.feature.uniapp.ui.action;

/** A component's data from the page; this plug-in does not use it. */
public class AbsComponentData {
}
