package in.renroto.scorekeeper.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import in.renroto.scorekeeper.R;
import in.renroto.scorekeeper.classes.Match;
import in.renroto.scorekeeper.classes.Over;
import in.renroto.scorekeeper.classes.TestMatch;
import in.renroto.scorekeeper.interfaces.GraphsDataProvider;
import in.renroto.scorekeeper.interfaces.NestedFragmentAttachListener;

import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Nested fragment that draws runs for up to four innings: type 0 is a cumulative-runs line chart
 * and type 1 a per-over bar chart. The parent fragment must implement GraphsDataProvider and
 * supply a non-null match.
 */
public class GraphViewerFragment extends Fragment implements
		GraphsHostFragment.GraphLoadListener {

	private static final String TAG = "renroto";

	private Match mCurrentMatch;
	private List<Over> innings1Overs;
	private List<Over> innings2Overs;
	private List<Over> innings3Overs;
	private List<Over> innings4Overs;

	private ViewGroup mContainer;

	/**
	 * Set from the "type" argument. Any value other than 0 or 1 makes getGraphView return null, so
	 * no chart is shown.
	 */
	private int mGraphType = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mContainer = container;
		Bundle extras = getArguments();
		if (extras != null) {
			mGraphType = extras.getInt("type", 0);
		}

		refreshData();

		FrameLayout graphFrame = new FrameLayout(getActivity());
		View graph = getGraphView();
		if (graph != null) {
			graphFrame.addView(graph);
		}
		return graphFrame;
	}

	private void refreshData() {
		// Throws ClassCastException if the parent is not a GraphsDataProvider.
		mCurrentMatch = ((GraphsDataProvider) getParentFragment())
				.getCurrentMatch();

		innings1Overs = ((GraphsDataProvider) getParentFragment())
				.getInnings1Overs();
		innings2Overs = ((GraphsDataProvider) getParentFragment())
				.getInnings2Overs();
		innings3Overs = ((GraphsDataProvider) getParentFragment())
				.getInnings3Overs();
		innings4Overs = ((GraphsDataProvider) getParentFragment())
				.getInnings4Overs();
	}

	@Override
	public void onResume() {
		// Data is fetched before redrawing, so overs loaded while paused appear on resume.
		refreshData();
		redrawGraphView();
		super.onResume();
	}

	private void redrawGraphView() {
		// Before onCreateView has returned there is no view to replace, and onCreateView supplies
		// the first chart itself.
		if (getView() == null) {
			return;
		}

		// Every child of this fragment's own view is removed, and a new chart takes its place.
		ViewGroup root = (ViewGroup) getView();
		root.removeAllViews();
		View graph = getGraphView();
		if (graph != null) {
			root.addView(graph);
		}
	}

	private View getGraphView() {
		switch (mGraphType) {
		case 0:
			return getRunsLineGraph();
		case 1:
			return getRunsBarGraph();
		default:
			break;
		}
		return null;
	}

	private View getRunsLineGraph() {
		int matchType = mCurrentMatch.getMatchType();

		// Defining Chart Series
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

		// Creating a XYSeries for the innings 1
		XYSeries innings1Series;
 
		// Creating a Series for the innings 2
		XYSeries innings2Series;

		// XYSeriesRendeder represents all the visual properties of a rendered
		// XYSeries.
		XYSeriesRenderer innings1Renderer;
		
		// XYSeriesRendeder represents all the visual properties of a rendered
		// XYSeries.
		XYSeriesRenderer innings2Renderer;

		// achartengine pairs the nth series with the nth renderer, so every addSeries below needs
		// an addSeriesRenderer in the same order.
		XYMultipleSeriesRenderer xyMultipleSeriesRenderer = new XYMultipleSeriesRenderer();

		// XYSeries for Innings 3
		XYSeries innings3Series;
		XYSeriesRenderer innings3Renderer;

		XYSeries innings4Series;
		XYSeriesRenderer innings4Renderer;

		xyMultipleSeriesRenderer.setChartTitle("Runs Comparison");

		xyMultipleSeriesRenderer.setPanEnabled(true, true);
		// The array is xmin, xmax, ymin, ymax; the maxima are widened to the data once it is
		// added below.
		xyMultipleSeriesRenderer.setPanLimits(new double[] { 1, 100, 0, 100 });
		xyMultipleSeriesRenderer.setZoomEnabled(true, true);
		xyMultipleSeriesRenderer.setZoomLimits(new double[] { 0, 100, 0, 100 });
		xyMultipleSeriesRenderer.setShowGrid(true);
		xyMultipleSeriesRenderer.setGridColor(Color.BLACK);
		xyMultipleSeriesRenderer.setXAxisMin(1);
		xyMultipleSeriesRenderer.setYAxisMin(0);
		xyMultipleSeriesRenderer.setZoomButtonsVisible(true);

		// increase all the text sizes to make graphs clearer
		xyMultipleSeriesRenderer.setAxisTitleTextSize(16);
		xyMultipleSeriesRenderer.setChartTitleTextSize(20);
		xyMultipleSeriesRenderer.setLabelsTextSize(15);
		xyMultipleSeriesRenderer.setLegendTextSize(15);
		xyMultipleSeriesRenderer.setMargins(new int[] { 20, 30, 15, 0 });
		xyMultipleSeriesRenderer.setPointSize(10f);
		xyMultipleSeriesRenderer.setYLabelsAlign(Paint.Align.RIGHT);
		xyMultipleSeriesRenderer.setXTitle("Overs");
		xyMultipleSeriesRenderer.setXLabels(2);

		// **** Innings 1 handling in title - Team name here ****

		// Creating a XYSeries for the innings 1
		innings1Series = new XYSeries("Innings 1" + " ("
				+mCurrentMatch.getFirstInningsBattingTeamName() + ")");

		// Adding Series to the Dataset
		dataset.addSeries(innings1Series);

		// XYSeriesRendeder represents all the visual properties of a rendered
		// XYSeries.
		innings1Renderer = new XYSeriesRenderer();

		// psetting the point style to add a circle point on renderered graph
		innings1Renderer.setPointStyle(PointStyle.CIRCLE);

		// fill the point circle with color
		innings1Renderer.setFillPoints(true);

		// add chart values to the renderer so that we can display values on
		// graph
		innings1Renderer.setDisplayChartValues(true);

		// set the text size of the renderer
		innings1Renderer.setChartValuesTextSize(20);
		innings1Renderer.setColor(getResources().getColor(
				R.color.renroto_green_dark));
		innings1Renderer.setLineWidth(5.0f);

		// adding the renderer to the renderer of multiple series
		xyMultipleSeriesRenderer.addSeriesRenderer(innings1Renderer);

		// **** Innings 2 handling in title - Team name here ****

		// Creating a Series for the innings 2
		innings2Series = new XYSeries("Innings "
				+ (matchType == 0 ? "2 (" : "1 (")
				+ mCurrentMatch.getSecondInningsBattingTeamName() + ")");
		// Adding Series to the Dataset
		dataset.addSeries(innings2Series);

		// XYSeriesRendeder represents all the visual properties of a rendered
		// XYSeries.
		innings2Renderer = new XYSeriesRenderer();
		// psetting the point style to add a circle point on renderered graph
		innings2Renderer.setPointStyle(PointStyle.CIRCLE);
		// fill the point circle with color
		innings2Renderer.setFillPoints(true);
		// add chart values to the renderer so that we can display values on
		// graph
		innings2Renderer.setDisplayChartValues(true);
		// set the text size of the renderer
		innings2Renderer.setChartValuesTextSize(20);
		innings2Renderer.setColor(getResources().getColor(R.color.orange_dark));
		innings2Renderer.setLineWidth(5.0f);
		// adding the renderer to the renderer of multiple series
		xyMultipleSeriesRenderer.addSeriesRenderer(innings2Renderer);

		// Setting the cumulative values for the innings 1 and 2 graphs
		int innings1TotalRuns = 0;
		int innings2TotalRuns = 0;

		if (innings1Overs != null) {

			// Points are running totals, and over index i is plotted at x = i + 1. For example,
			// overs of 4, 6 and 0 runs give (1,4), (2,10) and (3,10).
			for (int i = 0; i < innings1Overs.size(); ++i) {
				innings1TotalRuns += innings1Overs.get(i).getRuns();
				innings1Series.add(i + 1, innings1TotalRuns);
			}
		}

		// A null list leaves the series empty while it still appears in the legend.
		if (innings2Overs != null) {

			for (int i = 0; i < innings2Overs.size(); ++i) {
				innings2TotalRuns += innings2Overs.get(i).getRuns();
				innings2Series.add(i + 1, innings2TotalRuns);
			}
		}

		// Only matchType 1 adds innings 3 and 4. The TestMatch casts below rely on that type
		// check.
		if (mCurrentMatch.getMatchType() == 1) {

			// Creating a XYSeries for the innings 3
			innings3Series = new XYSeries("Innings 2" + " ("
					+ ((TestMatch) mCurrentMatch)
							.getThirdInningsBattingTeamName() + ")");

			// Adding Series to the Dataset
			dataset.addSeries(innings3Series);

			// XYSeriesRendeder represents all the visual properties of a
			// rendered
			// XYSeries.
			innings3Renderer = new XYSeriesRenderer();

			// psetting the point style to add a circle point on renderered
			// graph
			innings3Renderer.setPointStyle(PointStyle.CIRCLE);

			// fill the point circle with color
			innings3Renderer.setFillPoints(true);

			// add chart values to the renderer so that we can display values on
			// graph
			innings3Renderer.setDisplayChartValues(true);

			// set the text size of the renderer
			innings3Renderer.setChartValuesTextSize(20);
			innings3Renderer.setColor(getResources().getColor(
					R.color.renroto_green));
			innings3Renderer.setLineWidth(5.0f);

			// adding the renderer to the renderer of multiple series
			xyMultipleSeriesRenderer.addSeriesRenderer(innings3Renderer);

			// Creating a XYSeries for the innings 4
			innings4Series = new XYSeries("Innings 2" + " ("
					+ ((TestMatch) mCurrentMatch)
							.getFourthInningsBattingTeamName() + ")");

			// Adding Series to the Dataset
			dataset.addSeries(innings4Series);

			// XYSeriesRendeder represents all the visual properties of a
			// rendered
			// XYSeries.
			innings4Renderer = new XYSeriesRenderer();

			// psetting the point style to add a circle point on renderered
			// graph
			innings4Renderer.setPointStyle(PointStyle.CIRCLE);

			// fill the point circle with color
			innings4Renderer.setFillPoints(true);

			// add chart values to the renderer so that we can display values on
			// graph
			innings4Renderer.setDisplayChartValues(true);

			// set the text size of the renderer
			innings4Renderer.setChartValuesTextSize(20);
			innings4Renderer.setColor(getResources().getColor(R.color.orange));
			innings4Renderer.setLineWidth(5.0f);

			// adding the renderer to the renderer of multiple series
			xyMultipleSeriesRenderer.addSeriesRenderer(innings4Renderer);

			if (innings3Overs != null) {

				// The total restarts at zero for each innings.
				int innings3TotalRuns = 0;
				for (int i = 0; i < innings3Overs.size(); ++i) {
					innings3TotalRuns += innings3Overs.get(i).getRuns();
					innings3Series.add(i + 1, innings3TotalRuns);
				}
			}

			if (innings4Overs != null) {

				int innings4TotalRuns = 0;

				for (int i = 0; i < innings4Overs.size(); ++i) {
					innings4TotalRuns += innings4Overs.get(i).getRuns();
					innings4Series.add(i + 1, innings4TotalRuns);
				}
			}
		}
		setPanLimitsToData(xyMultipleSeriesRenderer, dataset, 1);

		// creating the line chart with the specified chart values
		GraphicalView lineChart = ChartFactory.getCubeLineChartView(
				getActivity(), dataset, xyMultipleSeriesRenderer, 0.1f);
		lineChart.setBackgroundColor(Color.WHITE);

		return lineChart;
	}

	private View getRunsBarGraph() {
		int matchType = mCurrentMatch.getMatchType();

		XYMultipleSeriesRenderer multipleSeriesRenderer = new XYMultipleSeriesRenderer();
		XYMultipleSeriesDataset multipleSeriesDataset = new XYMultipleSeriesDataset();

		// Creating a XYSeries for the innings 1
		XYSeries innings1Series;
		// Creating a Series for the innings 2
		XYSeries innings2Series;

		// XYSeriesRendeder represents all the visual properties of a rendered
		// XYSeries.
		XYSeriesRenderer innings1Renderer;
		// XYSeriesRendeder represents all the visual properties of a rendered
		// XYSeries.
		XYSeriesRenderer innings2Renderer;

		XYSeries innings3Series;
		XYSeriesRenderer innings3Renderer;

		XYSeries innings4Series;
		XYSeriesRenderer innings4Renderer;

		multipleSeriesRenderer.setChartTitle("Runs Comparison");

		multipleSeriesRenderer.setPanEnabled(true, true);
		multipleSeriesRenderer.setPanLimits(new double[] { 0, 100, 0, 100 });
		multipleSeriesRenderer.setZoomEnabled(true, true);
		multipleSeriesRenderer.setZoomLimits(new double[] { 0, 100, 0, 100 });
		multipleSeriesRenderer.setShowGrid(true);
		multipleSeriesRenderer.setGridColor(Color.BLACK);
		multipleSeriesRenderer.setXAxisMin(1);
		multipleSeriesRenderer.setYAxisMin(0);
		multipleSeriesRenderer.setZoomButtonsVisible(true);
		// increase all the text eixe to makr graphs clearer
		multipleSeriesRenderer.setAxisTitleTextSize(16);
		multipleSeriesRenderer.setChartTitleTextSize(20);
		multipleSeriesRenderer.setLabelsTextSize(15);
		multipleSeriesRenderer.setLegendTextSize(15);
		multipleSeriesRenderer.setMargins(new int[] { 20, 30, 15, 0 });
		multipleSeriesRenderer.setPointSize(10f);
		multipleSeriesRenderer.setYLabelsAlign(Paint.Align.RIGHT);
		multipleSeriesRenderer.setXTitle("Overs");
		multipleSeriesRenderer.setXLabels(2);
		// This overrides the setXAxisMin(1) above, so the bar chart's x axis starts at 0.
		multipleSeriesRenderer.setXAxisMin(0);
		multipleSeriesRenderer.setYAxisMin(0);

		// **** Innings 1 handling in title - Team name here ****

		// Creating a XYSeries for the innings 1
		innings1Series = new XYSeries("Innings 1" + " ("
				+ mCurrentMatch.getFirstInningsBattingTeamName() + ")");
		// Adding Series to the Dataset
		multipleSeriesDataset.addSeries(innings1Series);

		// XYSeriesRendeder represents all the visual properties of a rendered
		// XYSeries.
		innings1Renderer = new XYSeriesRenderer();
		// psetting the point style to add a circle point on renderered graph
		innings1Renderer.setPointStyle(PointStyle.CIRCLE);
		// fill the point circle with color
		innings1Renderer.setFillPoints(true);
		// add chart values to the renderer so that we can display values on
		// graph
		innings1Renderer.setDisplayChartValues(true);
		// set the text size of the renderer
		innings1Renderer.setChartValuesTextSize(20);

		innings1Renderer.setColor(getResources().getColor(
				R.color.renroto_green_dark));
		// set line width of the renderer
		innings1Renderer.setLineWidth(5.0f);
		// adding the renderer to the renderer of multiple series
		multipleSeriesRenderer.addSeriesRenderer(innings1Renderer);

		// **** Innings 2 handling in title - Team name here ****

		// Creating a Series for the innings 2
		innings2Series = new XYSeries("Innings "
				+ (matchType == 0 ? "2 (" : "1 (")
				+ mCurrentMatch.getSecondInningsBattingTeamName() + ")");
		// Adding Series to the Dataset
		multipleSeriesDataset.addSeries(innings2Series);

		// XYSeriesRendeder represents all the visual properties of a rendered
		// XYSeries.
		innings2Renderer = new XYSeriesRenderer();
		// psetting the point style to add a circle point on renderered graph
		innings2Renderer.setPointStyle(PointStyle.CIRCLE);
		// fill the point circle with color
		innings2Renderer.setFillPoints(true);
		// add chart values to the renderer so that we can display values on
		// graph
		innings2Renderer.setDisplayChartValues(true);
		// set the text size of the renderer
		innings2Renderer.setChartValuesTextSize(20);
		innings2Renderer.setColor(getResources().getColor(R.color.orange_dark));
		innings2Renderer.setLineWidth(5.0f);
		// adding the renderer to the renderer of multiple series
		multipleSeriesRenderer.addSeriesRenderer(innings2Renderer);

		if (innings1Overs != null) {

			int innings1TotalRuns = 0;

			// Each bar is that over's runs alone, not a running total. For example, overs of 4, 6
			// and 0 give bars 4, 6 and 0.
			for (int i = 0; i < innings1Overs.size(); ++i) {
				innings1TotalRuns = innings1Overs.get(i).getRuns();
				innings1Series.add(i + 1, innings1TotalRuns);
			}
		}

		if (innings2Overs != null) {

			int innings2TotalRuns = 0;

			for (int i = 0; i < innings2Overs.size(); ++i) {
				innings2TotalRuns = innings2Overs.get(i).getRuns();
				innings2Series.add(i + 1, innings2TotalRuns);
			}
		}

		// Only matchType 1 adds innings 3 and 4, which keeps the TestMatch casts valid.
		if (mCurrentMatch.getMatchType() == 1) {

			// Creating a XYSeries for the innings 3
			innings3Series = new XYSeries("Innings 2" + " ("
					+ ((TestMatch) mCurrentMatch)
							.getThirdInningsBattingTeamName() + ")");

			// Adding Series to the Dataset
			multipleSeriesDataset.addSeries(innings3Series);

			// XYSeriesRendeder represents all the visual properties of a
			// rendered
			// XYSeries.
			innings3Renderer = new XYSeriesRenderer();

			// pointing the point style to add a circle point on renderered
			// graph
			innings3Renderer.setPointStyle(PointStyle.CIRCLE);

			// fill the point circle with color
			innings3Renderer.setFillPoints(true);

			// add chart values to the renderer so that we can display values on
			// graph
			innings3Renderer.setDisplayChartValues(true);

			// set the text size of the renderer
			innings3Renderer.setChartValuesTextSize(20);
			innings3Renderer.setColor(getResources().getColor(
					R.color.renroto_green));
			innings3Renderer.setLineWidth(5.0f);

			// adding the renderer to the renderer of multiple series
			multipleSeriesRenderer.addSeriesRenderer(innings3Renderer);

			// Creating a XYSeries for the innings 4
			innings4Series = new XYSeries("Innings 2" + " ("
					+ ((TestMatch) mCurrentMatch)
							.getFourthInningsBattingTeamName() + ")");

			// Adding Series to the Dataset
			multipleSeriesDataset.addSeries(innings4Series);

			// XYSeriesRendeder represents all the visual properties of a
			// rendered
			// XYSeries.
			innings4Renderer = new XYSeriesRenderer();

			// pointing the point style to add a circle point on renderered
			// graph
			innings4Renderer.setPointStyle(PointStyle.CIRCLE);

			// fill the point circle with color
			innings4Renderer.setFillPoints(true);

			// add chart values to the renderer so that we can display values on
			// graph
			innings4Renderer.setDisplayChartValues(true);

			// set the text size of the renderer
			innings4Renderer.setChartValuesTextSize(20);
			innings4Renderer.setColor(getResources().getColor(R.color.orange));
			innings4Renderer.setLineWidth(5.0f);

			// adding the renderer to the renderer of multiple series
			multipleSeriesRenderer.addSeriesRenderer(innings4Renderer);

			if (innings3Overs != null) {

				int innings3TotalRuns = 0;

				for (int i = 0; i < innings3Overs.size(); ++i) {
					innings3TotalRuns = innings3Overs.get(i).getRuns();
					innings3Series.add(i + 1, innings3TotalRuns);
				}
			}

			if (innings4Overs != null) {

				int innings4TotalRuns = 0;

				for (int i = 0; i < innings4Overs.size(); ++i) {
					innings4TotalRuns = innings4Overs.get(i).getRuns();
					innings4Series.add(i + 1, innings4TotalRuns);
				}
			}
		}
		setPanLimitsToData(multipleSeriesRenderer, multipleSeriesDataset, 0);

		// creating the bar chart with the specified chart values
		GraphicalView barGraph = ChartFactory.getBarChartView(getActivity(),
				multipleSeriesDataset, multipleSeriesRenderer,
				BarChart.Type.DEFAULT);
		barGraph.setBackgroundColor(Color.WHITE);

		return barGraph;
	}

	@Override
	public void onAttach(Activity activity) {

		// The parent registers this fragment before super.onAttach. A parent that does not
		// implement NestedFragmentAttachListener is skipped without error.
		if (getParentFragment() instanceof NestedFragmentAttachListener) {
			((NestedFragmentAttachListener) getParentFragment())
					.onAttachNestedFragment(this);
		}
		super.onAttach(activity);
	}

	@Override
	public void onDoneGraphLoad() {

		Log.d(TAG, "GraphViewerFragment: onDoneGraphLoad");

		// The fields are updated even when no view exists yet, and the chart is then drawn by
		// onCreateView or onResume.
		mCurrentMatch = ((GraphsDataProvider) getParentFragment())
				.getCurrentMatch();

		innings1Overs = ((GraphsDataProvider) getParentFragment())
				.getInnings1Overs();
		innings2Overs = ((GraphsDataProvider) getParentFragment())
				.getInnings2Overs();
		innings3Overs = ((GraphsDataProvider) getParentFragment())
				.getInnings3Overs();
		innings4Overs = ((GraphsDataProvider) getParentFragment())
				.getInnings4Overs();

		if (getView() == null) {
			return;
		}

		redrawGraphView();
	}

	/**
	 * Start, cancel and failure events are ignored, so the chart keeps showing the last data
	 * drawn.
	 */
	@Override
	public void onStartGraphLoad() {

	}

	@Override
	public void onCancelledGraphLoad() {

	}

	@Override
	public void onFailedGraphLoad() {

	}

	/** Pans from minX and 0 up to 100 on each axis, or further where the data goes. */
	private static void setPanLimitsToData(XYMultipleSeriesRenderer renderer, XYMultipleSeriesDataset dataset, double minX) {
		double panMaxX = 100;
		double panMaxY = 100;
		for (XYSeries series : dataset.getSeries()) {
			panMaxX = Math.max(panMaxX, series.getMaxX());
			panMaxY = Math.max(panMaxY, series.getMaxY());
		}
		renderer.setPanLimits(new double[] { minX, panMaxX, 0, panMaxY });
	}
}
