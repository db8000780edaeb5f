/*
 * Stand-in for com.db.chart.Tools of the williamchart library: the served versions (1.7.0, 2.2)
 * lack members the app calls on the chart, so the chart classes are replaced as a whole. Only what
 * the app calls.
 */
package com.db.chart;

import android.content.res.Resources;

public class Tools {

	public static float fromDpToPx(float dp) {
		return dp * Resources.getSystem().getDisplayMetrics().density;
	}
}
