// Plain stand-in for AChartEngine's PointStyle: how the points of a line series are marked.
package org.achartengine.chart;

public enum PointStyle {
    CIRCLE
}
