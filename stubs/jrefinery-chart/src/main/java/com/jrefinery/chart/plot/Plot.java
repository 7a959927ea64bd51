// Stand-in for the old com.jrefinery chart API: an adapter over jfree:jfreechart 0.9.21.
package com.jrefinery.chart.plot;

import java.awt.Insets;

/** The plot of a chart. */
public abstract class Plot {

    /** The plot of the underlying library. */
    public abstract org.jfree.chart.plot.Plot unwrap();

    public void setInsets(Insets insets) {
        unwrap().setInsets(insets);
    }
}
