package com.hello.tutor_ko.widget.observablescrollview;

/**
 * What a scrolling view reports to a screen that moves other views along with it.
 */
public interface ObservableScrollViewCallbacks {

	/**
	 * @param scrollY     how far the content is scrolled from its top, in pixels
	 * @param firstScroll true for the first report of a drag
	 * @param dragging    true while a finger moves the content
	 */
	void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);

	void onDownMotionEvent();

	/**
	 * @param scrollState the way the content last moved in the drag that ends
	 */
	void onUpOrCancelMotionEvent(ScrollState scrollState);
}
