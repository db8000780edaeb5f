package com.hello.tutor_ko.widget;

import android.content.Context;
import android.os.SystemClock;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose text rolls upward at a set speed, from the top line until the last line has come
 * into view, like a prompter.
 */
public class VerticalMarqueeTextView extends TextView {

	private static final long FRAME_DELAY = 16;

	/** pixels per second */
	private int mSpeed = 20;
	private boolean mRunning = false;
	private float mOffset = 0;
	private long mLastFrameTime = 0;

	private final Runnable mFrame = new Runnable() {
		@Override
		public void run() {
			long now = SystemClock.uptimeMillis();
			if (getLayout() == null || getHeight() == 0) {
				// Not laid out yet: start rolling once it is.
				mLastFrameTime = now;
				postDelayed(this, FRAME_DELAY);
				return;
			}
			mOffset += mSpeed * (now - mLastFrameTime) / 1000f;
			mLastFrameTime = now;

			int max = getMaxOffset();
			if (mOffset >= max) {
				// The last line is in view: the text stays there.
				mOffset = max;
				mRunning = false;
			}
			scrollTo(0, (int) mOffset);

			if (mRunning) {
				postDelayed(this, FRAME_DELAY);
			}
		}
	};

	public VerticalMarqueeTextView(Context context) {
		super(context);
	}

	public VerticalMarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Speed in pixels per second. It applies at once, also while the text is rolling.
	 */
	public void setMarqueeSpeed(int speed) {
		mSpeed = speed;
	}

	/**
	 * Rolls the text from its first line.
	 */
	public void startMarquee() {
		removeCallbacks(mFrame);
		mOffset = 0;
		scrollTo(0, 0);
		mRunning = true;
		mLastFrameTime = SystemClock.uptimeMillis();
		postDelayed(mFrame, FRAME_DELAY);
	}

	/**
	 * Stops rolling and shows the first line again.
	 */
	public void stopMarquee() {
		mRunning = false;
		removeCallbacks(mFrame);
		mOffset = 0;
		scrollTo(0, 0);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mFrame);
		super.onDetachedFromWindow();
	}

	private int getMaxOffset() {
		Layout layout = getLayout();
		int visible = getHeight() - getTotalPaddingTop() - getTotalPaddingBottom();
		return Math.max(0, layout.getHeight() - visible);
	}
}
