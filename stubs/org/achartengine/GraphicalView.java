// Plain stand-in for AChartEngine's GraphicalView: holds the chart data it is given and draws
// each series as a simple polyline or as bars, in the series' colour, under the chart title.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import org.achartengine.chart.BarChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Draws its own simple chart from the dataset and renderer instead of handing off to an
 * AChartEngine chart object, so the pan, zoom and touch handling of AChartEngine's view do not
 * happen here.
 */
public class GraphicalView extends View {

    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final boolean barChart;
    private final BarChart.Type barType;
    private final float smoothness;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer,
            boolean barChart, BarChart.Type barType, float smoothness) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
        this.barChart = barChart;
        this.barType = barType;
        this.smoothness = smoothness;
    }

    public XYMultipleSeriesDataset getDataset() {
        return dataset;
    }

    public XYMultipleSeriesRenderer getRenderer() {
        return renderer;
    }

    /** True for a bar chart, false for a line chart. */
    public boolean isBarChart() {
        return barChart;
    }

    /** The bar layout asked for, or null for a line chart. */
    public BarChart.Type getBarType() {
        return barType;
    }

    /** The line smoothness asked for (0 for a bar chart). */
    public float getSmoothness() {
        return smoothness;
    }

    /** Redraws the chart, e.g. after series were changed. */
    public void repaint() {
        // Calls invalidate directly, so it works only on the UI thread; AChartEngine's repaint
        // posts the invalidate through a handler and can be called from other threads.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0 || dataset == null || renderer == null) {
            return;
        }
        int[] m = renderer.getMargins();
        float marginTop = m != null && m.length > 0 ? m[0] : 20;
        float marginLeft = m != null && m.length > 1 ? m[1] : 30;
        float marginBottom = m != null && m.length > 2 ? m[2] : 10;
        float marginRight = m != null && m.length > 3 ? m[3] : 20;

        // Title.
        float titleSize = renderer.getChartTitleTextSize();
        String title = renderer.getChartTitle();
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(titleSize);
        if (title != null && !title.isEmpty()) {
            canvas.drawText(title, width / 2f, titleSize, textPaint);
        }

        float labelSize = renderer.getLabelsTextSize();
        float axisTitleSize = renderer.getAxisTitleTextSize();
        float legendSize = renderer.getLegendTextSize();
        float left = marginLeft + labelSize * 2;
        float top = Math.max(marginTop, titleSize * 1.5f);
        float right = width - marginRight;
        float bottom = height - marginBottom - labelSize * 1.5f - axisTitleSize * 1.5f - legendSize * 1.5f;
        if (right <= left || bottom <= top) {
            return;
        }

        // Data bounds.
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
        double minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            for (int i = 0; i < series.getItemCount(); i++) {
                minX = Math.min(minX, series.getX(i));
                maxX = Math.max(maxX, series.getX(i));
                minY = Math.min(minY, series.getY(i));
                maxY = Math.max(maxY, series.getY(i));
            }
        }
        if (minX > maxX) {
            minX = 0;
            maxX = 1;
            minY = 0;
            maxY = 1;
        }
        // Only the axis minimums are read and the maximums always come from the data, whereas
        // AChartEngine also honours axis maximums set on the renderer.
        if (!Double.isNaN(renderer.getXAxisMin())) {
            minX = renderer.getXAxisMin();
        }
        if (!Double.isNaN(renderer.getYAxisMin())) {
            minY = renderer.getYAxisMin();
        }
        if (barChart) {
            minY = Math.min(minY, 0);
            minX -= 0.5;
            maxX += 0.5;
        }
        if (maxX <= minX) {
            maxX = minX + 1;
        }
        if (maxY <= minY) {
            maxY = minY + 1;
        }
        final double x0 = minX, x1 = maxX, y0 = minY, y1 = maxY;
        final float l = left, t = top, r = right, b = bottom;
        java.util.function.DoubleUnaryOperator px = x -> l + (float) ((x - x0) / (x1 - x0)) * (r - l);
        java.util.function.DoubleUnaryOperator py = y -> b - (float) ((y - y0) / (y1 - y0)) * (b - t);

        // Grid and axes.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1f);
        if (renderer.isShowGrid()) {
            paint.setColor(renderer.getGridColor());
            paint.setAlpha(60);
            for (int i = 1; i <= 4; i++) {
                float gy = bottom - (bottom - top) * i / 4f;
                canvas.drawLine(left, gy, right, gy, paint);
                float gx = left + (right - left) * i / 4f;
                canvas.drawLine(gx, top, gx, bottom, paint);
            }
        }
        paint.setColor(Color.BLACK);
        paint.setAlpha(255);
        canvas.drawLine(left, bottom, right, bottom, paint);
        canvas.drawLine(left, top, left, bottom, paint);

        // Axis labels: y range at the left, x labels along the bottom, x title below.
        textPaint.setTextSize(labelSize);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        // Only the lowest and highest y values get a label; AChartEngine spreads the renderer's
        // y-label count along the axis.
        canvas.drawText(format(y0), left - 4, bottom, textPaint);
        canvas.drawText(format(y1), left - 4, top + labelSize, textPaint);
        textPaint.setTextAlign(Paint.Align.CENTER);
        int xLabels = Math.max(1, renderer.getXLabels());
        for (int i = 0; i <= xLabels; i++) {
            double x = x0 + (x1 - x0) * i / xLabels;
            canvas.drawText(format(x), (float) px.applyAsDouble(x), bottom + labelSize * 1.2f, textPaint);
        }
        String xTitle = renderer.getXTitle();
        if (xTitle != null && !xTitle.isEmpty()) {
            textPaint.setTextSize(axisTitleSize);
            canvas.drawText(xTitle, (left + right) / 2f, bottom + labelSize * 1.5f + axisTitleSize * 1.2f, textPaint);
        }

        // Series.
        int seriesCount = dataset.getSeriesCount();
        double barSlot = (right - left) / (x1 - x0);
        float barWidth = (float) (barSlot * 0.8 / Math.max(1, seriesCount));
        float baseline = (float) py.applyAsDouble(Math.max(y0, 0));
        for (int s = 0; s < seriesCount; s++) {
            XYSeries series = dataset.getSeriesAt(s);
            XYSeriesRenderer sr = s < renderer.getSeriesRendererCount() ? renderer.getSeriesRendererAt(s) : null;
            int color = sr != null ? sr.getColor() : Color.BLUE;
            paint.setColor(color);
            paint.setStrokeWidth(sr != null ? sr.getLineWidth() : 1f);
            if (barChart) {
                paint.setStyle(Paint.Style.FILL);
                for (int i = 0; i < series.getItemCount(); i++) {
                    // The bar type is never read when drawing, so bars always stand side by side,
                    // whereas AChartEngine's STACKED and HEAPED types draw the series' bars at the
                    // same x.
                    float cx = (float) px.applyAsDouble(series.getX(i))
                            + (s - (seriesCount - 1) / 2f) * barWidth;
                    float y = (float) py.applyAsDouble(series.getY(i));
                    canvas.drawRect(cx - barWidth / 2f, Math.min(y, baseline), cx + barWidth / 2f,
                            Math.max(y, baseline), paint);
                    drawValue(canvas, sr, series.getY(i), cx, Math.min(y, baseline));
                }
            } else {
                paint.setStyle(Paint.Style.STROKE);
                Path path = new Path();
                for (int i = 0; i < series.getItemCount(); i++) {
                    float x = (float) px.applyAsDouble(series.getX(i));
                    float y = (float) py.applyAsDouble(series.getY(i));
                    if (i == 0) {
                        path.moveTo(x, y);
                    } else {
                        path.lineTo(x, y);
                    }
                }
                canvas.drawPath(path, paint);
                for (int i = 0; i < series.getItemCount(); i++) {
                    float x = (float) px.applyAsDouble(series.getX(i));
                    float y = (float) py.applyAsDouble(series.getY(i));
                    if (sr != null && sr.getPointStyle() == PointStyle.CIRCLE) {
                        paint.setStyle(sr.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
                        canvas.drawCircle(x, y, renderer.getPointSize() / 2f, paint);
                    }
                    drawValue(canvas, sr, series.getY(i), x, y);
                }
            }
        }

        // Legend: each series title in its colour along the bottom.
        textPaint.setTextSize(legendSize);
        textPaint.setTextAlign(Paint.Align.LEFT);
        float lx = left;
        float ly = height - marginBottom;
        for (int s = 0; s < seriesCount; s++) {
            String name = dataset.getSeriesAt(s).getTitle();
            if (name == null) {
                continue;
            }
            XYSeriesRenderer sr = s < renderer.getSeriesRendererCount() ? renderer.getSeriesRendererAt(s) : null;
            textPaint.setColor(sr != null ? sr.getColor() : Color.BLUE);
            canvas.drawText(name, lx, ly, textPaint);
            lx += textPaint.measureText(name) + legendSize;
        }
    }

    private void drawValue(Canvas canvas, XYSeriesRenderer sr, double value, float x, float y) {
        if (sr == null || !sr.isDisplayChartValues()) {
            return;
        }
        textPaint.setTextSize(sr.getChartValuesTextSize());
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(sr.getColor());
        canvas.drawText(format(value), x, y - sr.getChartValuesTextSize() / 2f, textPaint);
    }

    private static String format(double value) {
        if (value == Math.rint(value)) {
            return Long.toString((long) value);
        }
        return String.format(java.util.Locale.US, "%.1f", value);
    }
}
