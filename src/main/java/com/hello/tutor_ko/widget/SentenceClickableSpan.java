/*
 * Span tying a LearnItem to text: a tap reports the item to a listener, and drawing applies the
 * given colours and underline choice.
 */
package com.hello.tutor_ko.widget;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.hello.tutor_ko.database.model.LearnItem;

public class SentenceClickableSpan extends ClickableSpan {
	
	public interface ClickableSpanListener
    {
		void onClick(Object data);
		void onResult(Object data);
    }
	
	private LearnItem mItem;
	private ClickableSpanListener mListener;
	private int mFontColor, mBgColor;
	private boolean mIsUnderLine;
	
	public SentenceClickableSpan(LearnItem item, int fColor, int bgColor, boolean isUnderLine, ClickableSpanListener listener) {
		mListener = listener;
		mItem = item;
		mFontColor = fColor;
		mBgColor = bgColor;
		mIsUnderLine = isUnderLine;
	}
	
	@Override
	public void onClick(View widget) {
		// Passes the item, not the clicked view; with no listener the tap is ignored.
		if (mListener != null)
			mListener.onClick(mItem);
	}
	
	@Override
	public void updateDrawState(TextPaint ds) {
		// Link styling from the superclass is applied first, then overridden below.
		super.updateDrawState(ds);
		ds.setUnderlineText(mIsUnderLine);	//밑줄
		ds.setColor(mFontColor);	//문장글자 색상
		ds.bgColor = mBgColor;		//배경 색상
	}
}
