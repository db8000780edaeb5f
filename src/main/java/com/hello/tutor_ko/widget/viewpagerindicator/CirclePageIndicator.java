/*
 * Draws one circle per page of the attached ViewPager's adapter in a horizontal row and fills the
 * circle of the current item. setViewPager registers a page-change listener that only invalidates,
 * so onDraw rereads getCurrentItem on every redraw. onMeasure and onDraw share the radius and the
 * spacing, which is three radii between centres, to size the row and to centre it. With no pager
 * or no adapter the count is zero, so the view measures to its padding and draws nothing.
 */
package com.hello.tutor_ko.widget.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of circles, one per page of a ViewPager; the circle of the current page is filled.
 */
public class CirclePageIndicator extends View {

	/**
	 * Null until setViewPager is called; getPageCount then reports zero pages.
	 */
	private ViewPager mViewPager;
	private float mRadius;
	private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Kept in a field so that this same instance can be removed from a pager when another one is
	 * attached.
	 */
	private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			invalidate();
		}
	};

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Three density-independent pixels, for example 9 px on a screen of density 3.
		mRadius = 3 * getResources().getDisplayMetrics().density;
		mPaintPage.setColor(Color.LTGRAY);
		mPaintFill.setColor(Color.DKGRAY);
	}

	public void setViewPager(ViewPager viewPager) {
		// Detaches from the previous pager so that its page changes stop redrawing this view.
		if (mViewPager != null) {
			mViewPager.removeOnPageChangeListener(mPageListener);
		}
		mViewPager = viewPager;
		mViewPager.addOnPageChangeListener(mPageListener);
		// The new adapter may hold a different number of pages, so the width must be measured
		// again before the redraw.
		requestLayout();
		invalidate();
	}

	public void setPageColor(int color) {
		mPaintPage.setColor(color);
		invalidate();
	}

	public void setFillColor(int color) {
		mPaintFill.setColor(color);
		invalidate();
	}

	public void setRadius(float radius) {
		mRadius = radius;
		// The radius drives both size and spacing, so a new radius needs a new measure as well as
		// a redraw.
		requestLayout();
		invalidate();
	}

	private int getPageCount() {
		PagerAdapter adapter = mViewPager == null ? null : mViewPager.getAdapter();
		return adapter == null ? 0 : adapter.getCount();
	}

	/** distance between the centres of two neighbouring circles */
	private float getSpacing() {
		return mRadius * 3;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getPageCount();
		// The width runs from the first circle's left edge to the last circle's right edge: with 4
		// pages and radius 3 this is 3 * 9 + 6 = 33, plus the padding.
		int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight() + (count > 0 ? (count - 1) * getSpacing() + 2 * mRadius : 0));
		int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * mRadius);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int count = getPageCount();
		if (count == 0) {
			return;
		}

		// The row is centred in the space inside the padding.
		float rowWidth = (count - 1) * getSpacing() + 2 * mRadius;
		float inner = getWidth() - getPaddingLeft() - getPaddingRight();
		// left is the centre of the first circle: the padding, plus half of the inner width the
		// row leaves free, plus one radius.
		float left = getPaddingLeft() + (inner - rowWidth) / 2 + mRadius;
		// The vertical centre of the space inside the top and bottom padding.
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

		int current = mViewPager.getCurrentItem();
		for (int i = 0; i < count; i++) {
			// Each centre lies one spacing to the right of the previous centre; only the index
			// equal to the current item gets the fill paint.
			canvas.drawCircle(left + i * getSpacing(), cy, mRadius, i == current ? mPaintFill : mPaintPage);
		}
	}
}
