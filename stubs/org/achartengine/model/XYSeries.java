// Plain stand-in for AChartEngine's XYSeries: a titled list of (x, y) points, kept in the order added.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {

    private final String title;
    private final List<double[]> points = new ArrayList<>();

    public XYSeries(String title) {
        this.title = title;
    }

    public void add(double x, double y) {
        // Points keep the order they were added in, whereas AChartEngine's XYSeries keeps its
        // points sorted by x.
        points.add(new double[] { x, y });
    }

    public String getTitle() {
        return title;
    }

    public int getItemCount() {
        return points.size();
    }

    public double getX(int index) {
        return points.get(index)[0];
    }

    public double getY(int index) {
        return points.get(index)[1];
    }

    public double getMaxX() {
        double max = -Double.MAX_VALUE;
        for (double[] point : points) max = Math.max(max, point[0]);
        return max;
    }

    public double getMaxY() {
        double max = -Double.MAX_VALUE;
        for (double[] point : points) max = Math.max(max, point[1]);
        return max;
    }
}
