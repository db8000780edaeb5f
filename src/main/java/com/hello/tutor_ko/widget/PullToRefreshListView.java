package com.hello.tutor_ko.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hello.tutor_ko.R;

/**
 * ListView that asks for a refresh when it is pulled down from its top and let go. The pull
 * header (addPullHeaderView) grows with the pull and shows a progress until refreshComplete.
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int STATE_IDLE = 0;
	/** pulled, not yet far enough */
	private static final int STATE_PULL = 1;
	/** pulled far enough: letting go refreshes */
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;

	/** the header moves half as far as the finger */
	private static final int PULL_RESISTANCE = 2;

	private OnRefreshListener mOnRefreshListener;
	private LinearLayout mHeader;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderText;
	private int mHeaderHeight;

	private int mState = STATE_IDLE;
	private boolean mPulling = false;
	private float mStartY;
	private int mTouchSlop;

	public PullToRefreshListView(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	/**
	 * Adds the pull header as the list's first row, hidden until the list is pulled.
	 */
	public void addPullHeaderView() {
		Context context = getContext();
		int pad = (int) (12 * getResources().getDisplayMetrics().density);

		mHeader = new LinearLayout(context);
		mHeader.setOrientation(LinearLayout.HORIZONTAL);
		mHeader.setGravity(Gravity.CENTER);

		mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHeaderProgress.setVisibility(View.GONE);
		mHeader.addView(mHeaderProgress);

		mHeaderText = new TextView(context);
		mHeaderText.setPadding(pad, pad, pad, pad);
		mHeader.addView(mHeaderText);

		mHeader.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeaderHeight = mHeader.getMeasuredHeight();

		addHeaderView(mHeader, null, false);
		setState(STATE_IDLE, 0);
	}

	/**
	 * Ends the refresh and hides the pull header.
	 */
	public void refreshComplete() {
		setState(STATE_IDLE, 0);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mHeader == null || mState == STATE_REFRESHING) {
			return super.dispatchTouchEvent(ev);
		}

		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mStartY = ev.getY();
				mPulling = false;
				break;

			case MotionEvent.ACTION_MOVE:
				if (!mPulling && isAtTop() && ev.getY() - mStartY > mTouchSlop) {
					// From here the gesture is the pull's: the rows and the list let go of it.
					mPulling = true;
					mStartY = ev.getY();
					cancelSuper(ev);
				}
				if (mPulling) {
					int distance = (int) Math.max(0, (ev.getY() - mStartY) / PULL_RESISTANCE);
					setState(distance >= mHeaderHeight ? STATE_RELEASE : STATE_PULL, distance);
					return true;
				}
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mPulling) {
					mPulling = false;
					if (mState == STATE_RELEASE) {
						setState(STATE_REFRESHING, mHeaderHeight);
						setSelection(0);
						if (mOnRefreshListener != null) {
							mOnRefreshListener.onRefresh();
						}
					} else {
						setState(STATE_IDLE, 0);
					}
					return true;
				}
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean isAtTop() {
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	private void cancelSuper(MotionEvent ev) {
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.dispatchTouchEvent(cancel);
		cancel.recycle();
	}

	/**
	 * @param shown how many pixels of the header show
	 */
	private void setState(int state, int shown) {
		mState = state;
		mHeader.setPadding(0, shown - mHeaderHeight, 0, 0);

		int text = R.string.widget_pull_to_refresh;
		if (state == STATE_RELEASE) {
			text = R.string.widget_release_to_refresh;
		} else if (state == STATE_REFRESHING) {
			text = R.string.widget_refreshing;
		}
		mHeaderText.setText(text);
		mHeaderProgress.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
	}
}
