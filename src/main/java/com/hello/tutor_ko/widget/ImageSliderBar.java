/*
 * Draws a slider from two child image views with ids sliderBar and thumbBar. On the first draw it
 * detaches them and keeps their bitmaps and the bar edges, then paints the bar cropped up to the
 * thumb with the thumb centred there. The setters only record a position and invalidate; onDraw
 * turns a pending scaled value into mTouchXPosition and clamps it. getPercentValue and
 * setPercentValue need that first draw to have run.
 */
package com.hello.tutor_ko.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.hello.tutor_ko.R;

public class ImageSliderBar extends FrameLayout {
	/** 최대값(터치셋의 오른쪽) */
	protected int mMaxValue;
	/** 최소값(터치셋의 왼쪽) */
	protected int mMinValue;
	/** 막대 위의 그림의 현재값 */
	protected float mTargetValue;
	
	/** 막대 위의 그림의 x좌표값 */
	private float mTouchXPosition;
	
	protected View.OnTouchListener mDelegateOnTouchListener;
	
	protected int mThumbResourceId;
	protected int mSliderBarResourceId;

	protected Bitmap mThumbBitmap;
	protected Bitmap mSliderBarBitmap;

	protected ImageView mThumbImageView;
	protected ImageView mSliderBarImageView;

	protected int mSliderLeftPosition;
	protected int mSliderRightPosition;
	
	public ImageSliderBar(Context context) {
		super(context);
		
		init();
	}

	public ImageSliderBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();
	}
	
	public ImageSliderBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init();
	}

	/**
	 * A FrameLayout skips onDraw unless setWillNotDraw(false) is called, and all slider painting
	 * happens there.
	 */
	private void init() {
		mMinValue = 0;
		mMaxValue = 100;
		mTargetValue = 0;
		
		setWillNotDraw(false);
	}

	public void setDelegateOnTouchListener(OnTouchListener onTouchListener) {
		mDelegateOnTouchListener = onTouchListener;
	}
	
	/**
	 * Nulling both views makes the next onDraw run its lookup block again.
	 */
	public void setResourceIds( int thumbResourceId, int sliderBarResouceId) {
		mThumbResourceId = thumbResourceId;
		mSliderBarResourceId = sliderBarResouceId;
		
		mThumbImageView = null;
		mSliderBarImageView = null;
	}
	
	public void setRange(int minValue, int maxValue) {
		mMinValue = minValue;
		mMaxValue = maxValue;
	}
	
	/**
	 * Only stores the value; the next onDraw converts it to a pixel position, and a value of 0 or
	 * below is never applied.
	 */
	public void setScaledValue(int value) {
		mTargetValue = value;
		invalidate();
	}
	
	/**
	 * Maps the thumb's fraction onto the range with truncation: range 0–100 and fraction 0.475
	 * give 47.
	 */
	public int getScaledValue() {
		return mMinValue + (int) ((mMaxValue - mMinValue) * getPercentValue());
	}

	/**
	 * Fraction of the bar width left of the thumb centre; with left 0, width 200 and position 95
	 * it is 0.475.
	 */
	public float getPercentValue() {
		float totalWidth = mSliderBarImageView.getWidth();
		float currentWidth = mTouchXPosition - mSliderBarImageView.getLeft();
		float percent = currentWidth / totalWidth; 
		
		return percent;
	}

	/**
	 * Spreads 0–1 over the bar width minus one thumb width, starting at the bar's left edge.
	 */
	public void setPercentValue(float value) {
		float xPosition = mSliderLeftPosition + (mSliderRightPosition - mSliderLeftPosition - mThumbBitmap.getWidth()) * value;
		mTouchXPosition = xPosition;
		
		invalidate();
	}

	Rect srcRect = new Rect(0, 0, 0, 0);
	Rect dstRect = new Rect(0, 0, 0, 0);
	@Override
	protected void onDraw(Canvas canvas) {
		// The child is removed so the frame does not draw it itself; its cached rendering becomes
		// the fill, with the resource decoded only when no cache is produced.
		if (mSliderBarImageView == null) {
			mSliderBarImageView = (ImageView)findViewById(R.id.sliderBar);
			this.removeView(mSliderBarImageView);
			
			mSliderBarImageView.setDrawingCacheEnabled(true);
			mSliderBarBitmap = mSliderBarImageView.getDrawingCache(true);
			
			mSliderLeftPosition = mSliderBarImageView.getLeft();
			mSliderRightPosition = mSliderBarImageView.getLeft() + mSliderBarImageView.getWidth();
			
			if (mSliderBarBitmap == null && mSliderBarResourceId > 0) {
				mSliderBarBitmap = BitmapFactory.decodeResource(getContext().getResources(), mSliderBarResourceId);
				mSliderBarImageView.setImageBitmap(mSliderBarBitmap);
				mSliderRightPosition = mSliderBarImageView.getLeft() + mSliderBarBitmap.getWidth();
			}
		}
		
		if (mThumbImageView == null) {
			mThumbImageView = (ImageView)findViewById(R.id.thumbBar);
			this.removeView(mThumbImageView);
			
			if (mThumbBitmap == null && mThumbResourceId > 0) {
				mThumbBitmap = BitmapFactory.decodeResource(getContext().getResources(), mThumbResourceId);
				mThumbImageView.setImageBitmap(mThumbBitmap);
			}
			mThumbImageView.setDrawingCacheEnabled(true);
			if (mThumbBitmap == null) {
				mThumbBitmap = mThumbImageView.getDrawingCache(true);
			}
			
			// Pulls the right limit in by half a thumb so the centred thumb stays inside the bar.
			mSliderRightPosition -= mThumbBitmap.getWidth() / 2;
		}
		
		//mTargetValue 값이 변경되면 mTouchXPosition 값을 재조정한다. (퍼센트에 의한 자동세팅)
		if (mTargetValue > 0) {
			// Example: range 0–100, target 50, bar 200 wide, thumb 20 wide gives fill width 190
			// and position 95; resetting the target stops it overriding later positions.
			float realFillWidth = mSliderBarImageView.getMeasuredWidth() - mThumbBitmap.getWidth() / 2;
			float fillMaxValue = mMaxValue - mMinValue;
			mTouchXPosition = (((mTargetValue - mMinValue) / fillMaxValue) * realFillWidth);
			
			mTargetValue = 0;
		}
		
		//갱신된 mTouchXPosition이 실제적으로 표시될 범위를 벗어났다면 보정해준다.
		if (mTouchXPosition < mSliderLeftPosition) {
			mTouchXPosition = mSliderLeftPosition;
		} else if (mTouchXPosition > mSliderRightPosition) {
			mTouchXPosition = mSliderRightPosition;
		}
		
		// Copies the bar bitmap only up to the thumb so the bar looks filled to there; nothing is
		// drawn at position 0.
		if (mSliderBarBitmap != null && mTouchXPosition > 0) {
			srcRect.set(0, 0, (int)mTouchXPosition, mSliderBarImageView.getBottom()); 
			dstRect.set(mSliderLeftPosition, mSliderBarImageView.getTop(), mSliderLeftPosition + (int)mTouchXPosition, mSliderBarImageView.getBottom());
			
			canvas.drawBitmap(mSliderBarBitmap, srcRect, dstRect, null);
		}
		
		if (mThumbBitmap != null) {
			canvas.drawBitmap(mThumbBitmap, mTouchXPosition - mThumbBitmap.getWidth() / 2, mThumbImageView.getTop(), null);
		}
	}
}
