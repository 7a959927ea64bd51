// Stand-in for the old com.jrefinery chart API: an adapter over jfree:jfreechart 0.9.21.
package com.jrefinery.chart;

/** The legend of a chart. */
public abstract class Legend {
}
