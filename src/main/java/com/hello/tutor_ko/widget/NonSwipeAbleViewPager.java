package com.hello.tutor_ko.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose paging by finger can be switched off. setCurrentItem still moves it.
 */
public class NonSwipeAbleViewPager extends ViewPager {

	private boolean mSwipeEnable = true;

	public NonSwipeAbleViewPager(Context context) {
		super(context);
	}

	public NonSwipeAbleViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSwipeEnable(boolean enable) {
		mSwipeEnable = enable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When off, touches go on to the page's own views.
		return mSwipeEnable && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mSwipeEnable && super.onTouchEvent(ev);
	}
}
