// Stand-in for the old com.jrefinery chart API: an adapter over jfree:jfreechart 0.9.21.
package com.jrefinery.chart;

import java.io.IOException;
import java.io.OutputStream;

public class ChartUtilities {

    private ChartUtilities() {
    }

    public static void writeChartAsPNG(OutputStream out, JFreeChart chart, int width, int height,
                                       boolean encodeAlpha, int compression) throws IOException {
        org.jfree.chart.ChartUtilities.writeChartAsPNG(out, chart.chart, width, height, encodeAlpha, compression);
    }

    public static void writeChartAsJPEG(OutputStream out, float quality, JFreeChart chart, int width, int height) throws IOException {
        org.jfree.chart.ChartUtilities.writeChartAsJPEG(out, quality, chart.chart, width, height);
    }
}
