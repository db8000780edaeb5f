/*
 * Stand-in for com.db.chart.view.AxisController of the williamchart library (see Tools). Here it
 * only holds where an axis draws its labels; ChartView draws the axes.
 */
package com.db.chart.view;

public final class AxisController {

	/**
	 * There is no INSIDE value, unlike williamchart's enum.
	 */
	public enum LabelPosition {
		/** no labels */
		NONE,
		/** labels outside the chart area: below the x axis, left of the y axis */
		OUTSIDE
	}

	private AxisController() {
	}
}
