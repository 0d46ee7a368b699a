// Plain stand-in for AChartEngine's BarChart: only carries the bar chart Type asked of ChartFactory.
package org.achartengine.chart;

public final class BarChart {

    /** How bars of several series are laid out; DEFAULT puts them side by side. */
    public enum Type {
        DEFAULT
    }

    private BarChart() {
    }
}
