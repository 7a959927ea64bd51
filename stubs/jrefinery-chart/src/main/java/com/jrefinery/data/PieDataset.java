// Stand-in for the old com.jrefinery chart API: an adapter over jfree:jfreechart 0.9.21.
package com.jrefinery.data;

/** Values by section key for a pie chart. */
public interface PieDataset extends org.jfree.data.general.PieDataset {
}
