/*
 * Stand-in for org.lucasr.twowayview.widget.TwoWayView of TwoWayView 1.0 (the RecyclerView-based
 * version), of which only snapshots were ever published. It is a RecyclerView that lays its items
 * out with SpannableGridLayoutManager; only what the app uses.
 */
package org.lucasr.twowayview.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class TwoWayView extends RecyclerView {

	/**
	 * The part grid, the only user, sizes its tiles in sixths of a row: 3 + 3, 2 + 2 + 2, or 6.
	 */
	private static final int NUM_COLUMNS = 6;

	public TwoWayView(Context context) {
		this(context, null);
	}

	public TwoWayView(Context context, AttributeSet attrs) {
		// This ignores the XML layout-manager attributes, which TwoWayView reads, and always uses
		// six columns.
		super(context, attrs);
		// Set before any item is inflated, so that items get the grid's LayoutParams.
		setLayoutManager(new SpannableGridLayoutManager(NUM_COLUMNS));
	}
}
