/*
 * Stand-in for com.db.chart.model.LineSet of the williamchart library (see com.db.chart.Tools).
 * One line of a LineChartView: a value per label, and one highlighted point whose dot and dot
 * text can look different. Only what the app calls.
 */
package com.db.chart.model;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

public class LineSet {

	private final String[] mLabels;
	private final float[] mValues;
	private final int mHighlightIndex;

	private int mColor = Color.BLACK;
	private float mThickness = 1;
	private boolean mSmooth = false;
	private boolean mHasFill = false;
	private int mFillColor;

	private boolean mHasDotsColor = false;
	private int mDotsColor;
	private boolean mHasDotsStrokeColor = false;
	private int mDotsStrokeColor;
	private float mDotsRadius = -1;
	private Drawable mDotsDrawable;
	private Drawable mDotsDrawableHighlight;
	private boolean mDotsInvisible = false;

	private int mDotsTextSize = 0;
	private int mDotsTextColor;
	private int mDotsTextColorHighlight;

	/**
	 * @param highlightIndex the point drawn as highlighted, or -1 for none
	 */
	public LineSet(String[] labels, float[] values, int highlightIndex) {
		mLabels = labels;
		mValues = values;
		mHighlightIndex = highlightIndex;
	}

	public LineSet setColor(int color) {
		mColor = color;
		return this;
	}

	public LineSet setThickness(float thickness) {
		mThickness = thickness;
		return this;
	}

	/**
	 * Curves between the points instead of straight lines.
	 */
	public LineSet setSmooth(boolean smooth) {
		mSmooth = smooth;
		return this;
	}

	/**
	 * Fills the area under the line.
	 */
	public LineSet setFill(int color) {
		mHasFill = true;
		mFillColor = color;
		return this;
	}

	public LineSet setDotsColor(int color) {
		mHasDotsColor = true;
		mDotsColor = color;
		return this;
	}

	public LineSet setDotsStrokeColor(int color) {
		mHasDotsStrokeColor = true;
		mDotsStrokeColor = color;
		return this;
	}

	public LineSet setDotsRadius(float radius) {
		mDotsRadius = radius;
		return this;
	}

	/**
	 * Draws these images as the dots instead of circles; the highlighted point gets the second.
	 */
	public LineSet setDotsDrawable(Drawable drawable, Drawable highlightDrawable) {
		mDotsDrawable = drawable;
		mDotsDrawableHighlight = highlightDrawable;
		return this;
	}

	/**
	 * Writes each point's value above its dot, in one colour.
	 */
	public LineSet setDotsText(int textSize, int color) {
		return setDotsText(textSize, color, color);
	}

	/**
	 * Writes each point's value above its dot; the highlighted point's in the second colour.
	 */
	public LineSet setDotsText(int textSize, int color, int highlightColor) {
		mDotsTextSize = textSize;
		mDotsTextColor = color;
		mDotsTextColorHighlight = highlightColor;
		return this;
	}

	/**
	 * Hides the dots, and their values, of the points after the highlighted one: for a week that
	 * is still going on, the days to come. Without a highlighted point all dots stay.
	 */
	public LineSet setDotsInvisible() {
		mDotsInvisible = true;
		return this;
	}

	public String[] getLabels() {
		return mLabels;
	}

	public float[] getValues() {
		return mValues;
	}

	public int getHighlightIndex() {
		return mHighlightIndex;
	}

	public int getColor() {
		return mColor;
	}

	public float getThickness() {
		return mThickness;
	}

	public boolean isSmooth() {
		return mSmooth;
	}

	public boolean hasFill() {
		return mHasFill;
	}

	public int getFillColor() {
		return mFillColor;
	}

	/** the dots' colour: the line's unless set */
	public int getDotsColor() {
		return mHasDotsColor ? mDotsColor : mColor;
	}

	public boolean hasDotsStrokeColor() {
		return mHasDotsStrokeColor;
	}

	public int getDotsStrokeColor() {
		return mDotsStrokeColor;
	}

	/** the dots' radius, or -1 when not set */
	public float getDotsRadius() {
		return mDotsRadius;
	}

	public Drawable getDotsDrawable(int index) {
		return index == mHighlightIndex && mDotsDrawableHighlight != null ? mDotsDrawableHighlight : mDotsDrawable;
	}

	/**
	 * Whether the dot and value of a point are drawn.
	 */
	public boolean isDotVisible(int index) {
		return !(mDotsInvisible && mHighlightIndex >= 0 && index > mHighlightIndex);
	}

	public int getDotsTextSize() {
		return mDotsTextSize;
	}

	public int getDotsTextColor(int index) {
		return index == mHighlightIndex ? mDotsTextColorHighlight : mDotsTextColor;
	}
}
