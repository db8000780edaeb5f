package com.hello.tutor_ko.widget.observablescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView that reports its scroll offset and drags to an ObservableScrollViewCallbacks.
 * A ListView keeps no absolute offset, so it is summed from the heights of the rows seen so far.
 */
public class ObservableListView extends ListView {

	private ObservableScrollViewCallbacks mCallbacks;
	private OnScrollListener mOriginalScrollListener;

	/** heights of the rows by position, as last laid out */
	private SparseIntArray mChildHeights = new SparseIntArray();
	private int mScrollY = 0;
	private int mPrevScrollY = 0;
	private ScrollState mScrollState = ScrollState.STOP;
	private boolean mFirstScroll = false;
	private boolean mDragging = false;

	private OnScrollListener mScrollListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (mOriginalScrollListener != null) {
				mOriginalScrollListener.onScrollStateChanged(view, scrollState);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (mOriginalScrollListener != null) {
				mOriginalScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
			onScrollChanged();
		}
	};

	public ObservableListView(Context context) {
		super(context);
		super.setOnScrollListener(mScrollListener);
	}

	public ObservableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(mScrollListener);
	}

	public void setScrollViewCallbacks(ObservableScrollViewCallbacks listener) {
		mCallbacks = listener;
	}

	/**
	 * The list's own listener stays set; l gets every call it gets.
	 */
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mOriginalScrollListener = l;
	}

	public int getCurrentScrollY() {
		return mScrollY;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mCallbacks != null) {
			switch (ev.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					mFirstScroll = mDragging = true;
					mScrollState = ScrollState.STOP;
					mCallbacks.onDownMotionEvent();
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					mFirstScroll = mDragging = false;
					mCallbacks.onUpOrCancelMotionEvent(mScrollState);
					break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private void onScrollChanged() {
		int count = getChildCount();
		if (count == 0) {
			return;
		}
		int first = getFirstVisiblePosition();
		for (int i = 0; i < count; i++) {
			mChildHeights.put(first + i, getChildAt(i).getHeight());
		}

		// Rows above the first visible one that were never laid out count as high as it.
		View firstView = getChildAt(0);
		int scrollY = getPaddingTop() - firstView.getTop();
		for (int i = 0; i < first; i++) {
			scrollY += mChildHeights.get(i, firstView.getHeight());
		}
		scrollY += getDividerHeight() * first;

		mPrevScrollY = mScrollY;
		mScrollY = scrollY;
		if (mScrollY == mPrevScrollY) {
			return;
		}
		mScrollState = mScrollY > mPrevScrollY ? ScrollState.UP : ScrollState.DOWN;

		if (mCallbacks != null) {
			mCallbacks.onScrollChanged(mScrollY, mFirstScroll, mDragging);
			mFirstScroll = false;
		}
	}
}
