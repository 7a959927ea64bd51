// Stand-in for the old com.jrefinery chart API: an adapter over jfree:jfreechart 0.9.21.
package com.jrefinery.chart;

import java.awt.Font;

public class StandardLegend extends Legend {
    private final org.jfree.chart.StandardLegend legend;

    public StandardLegend(org.jfree.chart.StandardLegend legend) {
        this.legend = legend;
    }

    public void setItemFont(Font font) {
        legend.setItemFont(font);
    }
}
