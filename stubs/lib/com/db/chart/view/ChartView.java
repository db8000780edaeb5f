/*
 * Stand-in for com.db.chart.view.ChartView of the williamchart library (see com.db.chart.Tools).
 * Keeps the data sets and the axis settings, draws the axes and their labels on a Canvas and
 * leaves the data to the subclass. Only what the app calls.
 */
package com.db.chart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.db.chart.model.LineSet;

import java.util.ArrayList;

public abstract class ChartView extends View {

	protected final ArrayList<LineSet> mData = new ArrayList<LineSet>();

	private int mMinValue = 0;
	private int mMaxValue = 0;
	private int mStep = 1;
	private AxisController.LabelPosition mXLabels = AxisController.LabelPosition.OUTSIDE;
	private AxisController.LabelPosition mYLabels = AxisController.LabelPosition.OUTSIDE;
	private int mLabelsColor = Color.BLACK;
	private int mLabelsColorHighlight = Color.BLACK;
	private int mHighlightX = -1;
	private int mHighlightY = -1;
	private boolean mHasYAxis = true;
	private float mBorderSpacing = 0;
	private boolean mShown = false;

	private final Paint mAxisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/** the area the data is drawn in, set in onDraw */
	protected float mInnerLeft, mInnerTop, mInnerRight, mInnerBottom;
	/** room kept on both sides of the first and last point, for their labels and dots */
	private float mPointInset;

	public ChartView(Context context) {
		this(context, null);
	}

	public ChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAxisPaint.setColor(Color.BLACK);
		mAxisPaint.setStrokeWidth(1);
		mLabelPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	/**
	 * Drops the data sets; the chart stays empty until the next show().
	 */
	public void reset() {
		mData.clear();
		mShown = false;
		invalidate();
	}

	public void addData(LineSet set) {
		mData.add(set);
	}

	public void show() {
		mShown = true;
		invalidate();
	}

	/**
	 * The value range of the y axis; step is the distance between its labels.
	 */
	public ChartView setAxisBorderValues(int minValue, int maxValue, int step) {
		mMinValue = minValue;
		mMaxValue = maxValue;
		mStep = step;
		return this;
	}

	public ChartView setStep(int step) {
		mStep = step;
		return this;
	}

	public ChartView setXLabels(AxisController.LabelPosition position) {
		mXLabels = position;
		return this;
	}

	public ChartView setYLabels(AxisController.LabelPosition position) {
		mYLabels = position;
		return this;
	}

	public ChartView setLabelsColor(int color) {
		mLabelsColor = color;
		return this;
	}

	/**
	 * The colour of the labels setHighlightIndex names.
	 */
	public ChartView setLabelsColorHighlight(int color) {
		mLabelsColorHighlight = color;
		return this;
	}

	/**
	 * @param xIndex the x label (point) to highlight, or -1
	 * @param yIndex the y label (counted from the bottom) to highlight, or -1
	 */
	public ChartView setHighlightIndex(int xIndex, int yIndex) {
		mHighlightX = xIndex;
		mHighlightY = yIndex;
		return this;
	}

	public ChartView setFontSize(int size) {
		mLabelPaint.setTextSize(size);
		return this;
	}

	public ChartView setYAxis(boolean hasAxis) {
		mHasYAxis = hasAxis;
		return this;
	}

	/**
	 * Space between the chart's sides and its first and last point.
	 */
	public ChartView setBorderSpacing(float spacing) {
		mBorderSpacing = spacing;
		return this;
	}

	public ChartView setAxisColor(int color) {
		mAxisPaint.setColor(color);
		return this;
	}

	public ChartView setAxisThickness(float thickness) {
		mAxisPaint.setStrokeWidth(thickness);
		return this;
	}

	/**
	 * The x position of point index of count points.
	 */
	protected float getPointX(int index, int count) {
		float left = mInnerLeft + mBorderSpacing + mPointInset;
		float right = mInnerRight - mBorderSpacing - mPointInset;
		if (count <= 1) {
			return (left + right) / 2;
		}
		return left + (right - left) * index / (count - 1);
	}

	protected float getPointY(float value) {
		float range = mMaxValue - mMinValue;
		if (range <= 0) {
			return mInnerBottom;
		}
		return mInnerBottom - (mInnerBottom - mInnerTop) * (value - mMinValue) / range;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!mShown) {
			return;
		}

		Paint.FontMetrics fm = mLabelPaint.getFontMetrics();
		float textHeight = fm.descent - fm.ascent;
		float gap = textHeight / 2;

		mInnerLeft = getPaddingLeft();
		mInnerRight = getWidth() - getPaddingRight();
		// Room above the top for the values written over the dots.
		mInnerTop = getPaddingTop() + textHeight;
		mInnerBottom = getHeight() - getPaddingBottom();
		if (mXLabels != AxisController.LabelPosition.NONE) {
			mInnerBottom -= textHeight + gap;
		}
		if (mYLabels != AxisController.LabelPosition.NONE) {
			mLabelPaint.setTextAlign(Paint.Align.RIGHT);
			mInnerLeft += mLabelPaint.measureText(String.valueOf(mMaxValue)) + gap;
		}

		mPointInset = getDotHalfWidth();
		if (mXLabels != AxisController.LabelPosition.NONE && !mData.isEmpty()) {
			for (String label : mData.get(0).getLabels()) {
				mPointInset = Math.max(mPointInset, mLabelPaint.measureText(label) / 2);
			}
		}

		// x axis along the bottom, y axis along the left side
		canvas.drawLine(mInnerLeft, mInnerBottom, mInnerRight, mInnerBottom, mAxisPaint);
		if (mHasYAxis) {
			canvas.drawLine(mInnerLeft, mInnerTop, mInnerLeft, mInnerBottom, mAxisPaint);
		}

		if (mYLabels != AxisController.LabelPosition.NONE && mStep > 0) {
			mLabelPaint.setTextAlign(Paint.Align.RIGHT);
			int i = 0;
			for (int value = mMinValue; value <= mMaxValue; value += mStep, i++) {
				mLabelPaint.setColor(i == mHighlightY ? mLabelsColorHighlight : mLabelsColor);
				canvas.drawText(String.valueOf(value), mInnerLeft - gap, getPointY(value) - (fm.ascent + fm.descent) / 2, mLabelPaint);
			}
		}

		if (mXLabels != AxisController.LabelPosition.NONE && !mData.isEmpty()) {
			String[] labels = mData.get(0).getLabels();
			mLabelPaint.setTextAlign(Paint.Align.CENTER);
			for (int i = 0; i < labels.length; i++) {
				mLabelPaint.setColor(i == mHighlightX ? mLabelsColorHighlight : mLabelsColor);
				canvas.drawText(labels[i], getPointX(i, labels.length), mInnerBottom + gap - fm.ascent, mLabelPaint);
			}
		}

		for (LineSet set : mData) {
			onDrawData(canvas, set);
		}
	}

	/**
	 * Half the width of the widest dot the subclass draws.
	 */
	protected abstract float getDotHalfWidth();

	protected abstract void onDrawData(Canvas canvas, LineSet set);
}
