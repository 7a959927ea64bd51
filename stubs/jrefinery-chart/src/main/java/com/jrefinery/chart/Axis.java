// Stand-in for the old com.jrefinery chart API: an adapter over jfree:jfreechart 0.9.21.
package com.jrefinery.chart;

import java.awt.Font;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Stroke;

/** An axis of a category plot. */
public class Axis {
    protected final org.jfree.chart.axis.Axis axis;

    public Axis(org.jfree.chart.axis.Axis axis) {
        this.axis = axis;
    }

    public void setLabelFont(Font font) {
        axis.setLabelFont(font);
    }

    public void setTickLabelFont(Font font) {
        axis.setTickLabelFont(font);
    }

    public void setLabelInsets(Insets insets) {
        axis.setLabelInsets(insets);
    }

    public void setTickMarkPaint(Paint paint) {
        axis.setTickMarkPaint(paint);
    }

    public void setTickMarkStroke(Stroke stroke) {
        axis.setTickMarkStroke(stroke);
    }
}
