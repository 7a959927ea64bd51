// Stand-in for the old com.jrefinery chart API: an adapter over jfree:jfreechart 0.9.21.
package com.jrefinery.chart.plot;

import java.awt.Font;

public class PiePlot extends Plot {
    /** Section label type: none. */
    public static final int NO_LABELS = 0;
    /** Section label type: the section key. */
    public static final int NAME_LABELS = 1;

    private final org.jfree.chart.plot.PiePlot plot;

    public PiePlot(org.jfree.chart.plot.PiePlot plot) {
        this.plot = plot;
    }

    @Override
    public org.jfree.chart.plot.Plot unwrap() {
        return plot;
    }

    public void setSectionLabelType(int type) {
        plot.setLabelGenerator(type == NO_LABELS ? null : new org.jfree.chart.labels.StandardPieItemLabelGenerator());
    }

    public void setSectionLabelFont(Font font) {
        plot.setLabelFont(font);
    }
}
