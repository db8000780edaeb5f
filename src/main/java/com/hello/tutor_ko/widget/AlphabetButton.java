/*
 * Image button that adds only a small-image flag; only the code-built constructor can set it.
 */
package com.hello.tutor_ko.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * 알파벳 버튼 클래스
 *
 */
public class AlphabetButton extends ImageButton {
	/**
	 * Defaults to true, so layout-inflated buttons keep it true; only the Context-and-boolean
	 * constructor can make it false.
	 */
	private boolean isSmall = true;
	
	public AlphabetButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AlphabetButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public AlphabetButton(Context context, boolean isSmallImage) {
		super(context);
		isSmall = isSmallImage;
	}
}
