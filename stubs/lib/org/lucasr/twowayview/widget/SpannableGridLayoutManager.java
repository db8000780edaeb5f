/*
 * Stand-in for org.lucasr.twowayview.widget.SpannableGridLayoutManager of TwoWayView 1.0, of which
 * only snapshots were ever published. A vertical grid of square cells, numColumns to a row; each
 * item covers colSpan x rowSpan cells (its LayoutParams) and goes to the highest free place,
 * leftmost first. The grids it serves are short, so it lays out every item and scrolls them all.
 */
package org.lucasr.twowayview.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class SpannableGridLayoutManager extends RecyclerView.LayoutManager {

	public static class LayoutParams extends RecyclerView.LayoutParams {
		public int rowSpan = 1;
		public int colSpan = 1;

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
			if (source instanceof LayoutParams) {
				rowSpan = ((LayoutParams) source).rowSpan;
				colSpan = ((LayoutParams) source).colSpan;
			}
		}
	}

	private final int mNumColumns;
	private int mScrollOffset = 0;
	private int mContentHeight = 0;

	/**
	 * This takes only a column count; TwoWayView's constructor also takes an orientation and a row
	 * count.
	 */
	public SpannableGridLayoutManager(int numColumns) {
		mNumColumns = numColumns;
	}

	@Override
	public RecyclerView.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
		return new LayoutParams(c, attrs);
	}

	@Override
	public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
		return new LayoutParams(lp);
	}

	@Override
	public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
		return lp instanceof LayoutParams;
	}

	/**
	 * This always scrolls vertically; TwoWayView's manager scrolls only along the orientation it
	 * was given.
	 */
	@Override
	public boolean canScrollVertically() {
		return true;
	}

	@Override
	public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
		detachAndScrapAttachedViews(recycler);

		int count = state.getItemCount();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		if (count == 0 || width <= 0) {
			mContentHeight = 0;
			mScrollOffset = 0;
			return;
		}
		float cell = width / (float) mNumColumns;

		// Rows of cells taken in each column so far.
		int[] columnRows = new int[mNumColumns];
		View[] views = new View[count];
		Rect[] cells = new Rect[count];
		for (int position = 0; position < count; position++) {
			View view = recycler.getViewForPosition(position);
			LayoutParams lp = (LayoutParams) view.getLayoutParams();
			int cols = Math.max(1, Math.min(lp.colSpan, mNumColumns));
			int rows = Math.max(1, lp.rowSpan);

			int bestColumn = 0;
			int bestRow = Integer.MAX_VALUE;
			for (int column = 0; column + cols <= mNumColumns; column++) {
				int row = 0;
				for (int i = column; i < column + cols; i++) {
					row = Math.max(row, columnRows[i]);
				}
				if (row < bestRow) {
					bestRow = row;
					bestColumn = column;
				}
			}
			for (int i = bestColumn; i < bestColumn + cols; i++) {
				columnRows[i] = bestRow + rows;
			}
			views[position] = view;
			cells[position] = new Rect(bestColumn, bestRow, bestColumn + cols, bestRow + rows);
		}

		int totalRows = 0;
		for (int rows : columnRows) {
			totalRows = Math.max(totalRows, rows);
		}
		mContentHeight = Math.round(totalRows * cell);
		mScrollOffset = Math.max(0, Math.min(mScrollOffset, getMaxScrollOffset()));

		for (int position = 0; position < count; position++) {
			View view = views[position];
			Rect c = cells[position];
			int left = getPaddingLeft() + Math.round(c.left * cell);
			int right = getPaddingLeft() + Math.round(c.right * cell);
			int top = getPaddingTop() + Math.round(c.top * cell) - mScrollOffset;
			int bottom = getPaddingTop() + Math.round(c.bottom * cell) - mScrollOffset;

			addView(view);
			Rect insets = new Rect();
			calculateItemDecorationsForChild(view, insets);
			LayoutParams lp = (LayoutParams) view.getLayoutParams();
			int w = right - left - insets.left - insets.right - lp.leftMargin - lp.rightMargin;
			int h = bottom - top - insets.top - insets.bottom - lp.topMargin - lp.bottomMargin;
			view.measure(View.MeasureSpec.makeMeasureSpec(Math.max(0, w), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(Math.max(0, h), View.MeasureSpec.EXACTLY));
			layoutDecoratedWithMargins(view, left, top, right, bottom);
		}
	}

	@Override
	public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
		int offset = Math.max(0, Math.min(mScrollOffset + dy, getMaxScrollOffset()));
		int moved = offset - mScrollOffset;
		mScrollOffset = offset;
		offsetChildrenVertical(-moved);
		return moved;
	}

	/**
	 * Before the first layout, or for a position that is not laid out, this does nothing.
	 * TwoWayView's manager keeps the position and scrolls to it at the next layout.
	 */
	@Override
	public void scrollToPosition(int position) {
		View view = findViewByPosition(position);
		if (view != null) {
			mScrollOffset += getDecoratedTop(view) - getPaddingTop();
			requestLayout();
		}
	}

	private int getMaxScrollOffset() {
		return Math.max(0, mContentHeight - (getHeight() - getPaddingTop() - getPaddingBottom()));
	}
}
