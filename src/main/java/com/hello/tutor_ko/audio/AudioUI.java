/*
 * Plain state holder for one audio item's UI: the play button view and file URI with its playing
 * flag, the TTS view and flag, a result animation with its flag, and a pair of level meters. The
 * flags are only stored here; callers set and read them. mPlayID is taken from the clock when the
 * holder is created, so two holders made in the same millisecond share an ID.
 */
package com.hello.tutor_ko.audio;

import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.ProgressBar;

public class AudioUI {
	private long 					mPlayID = System.currentTimeMillis();
	
	// Play 정보
	private View 					mPlayView   = null; // 재생 버튼
	private String 					mPlayUri 	= null;	// 화일명
	private boolean 				mIsPlay 	= false; // 플레이 여부
	
	
	// TTS 정보
	private View 					mTTSView 	= null;
	private DTTSManager.SpeakerType mSpeakerType;
	private String					mTTSLangauge;
	private String 					mTTSContent;
	private boolean					mIsTTS 		= false;
	
	// Result Set 정보
	private AnimationSet 			mResultAnimation = null;
	private boolean 				mIsResultAnimation = false;
	
	// Waveform 정보
	private boolean 				mIsSpeech = false;
	private ProgressBar 			mMeterLeft;
	private ProgressBar 			mMeterRight;

	
	public long getPlayID() {
		return mPlayID;
	}

	public void setPlayUI(View mPlayView) {
		this.mPlayView = mPlayView;
	}
	public View getPlayUI() {
		return mPlayView;
	}
	
	
	public void setPlayUri(String mPlayUri) {
		this.mPlayUri = mPlayUri;
	}
	public String getPlayUri() {
		return mPlayUri;
	}
	
	
	public void setIsPlay(boolean mIsPlay) {
		this.mIsPlay = mIsPlay;
	}
	public boolean isPlay() {
		return mIsPlay;
	}
	
	public boolean isSpeech() {
		return mIsSpeech;
	}

	public void setIsSpeech(boolean mIsSpeech) {
		this.mIsSpeech = mIsSpeech;
	}
	
	
	public boolean isTts() {
		return mIsTTS;
	}
	public void setIsTts(boolean ttsPlay) {
		this.mIsTTS = ttsPlay;
	}
	
	
	public boolean isResult() {
		return mIsResultAnimation;
	}
	public void setIsResult(boolean isResultAnimation) {
		this.mIsResultAnimation = isResultAnimation;
	}

	public AnimationSet getResultAnimation() {
		return mResultAnimation;
	}

	public void setResultAnimation(AnimationSet mResultAnimation) {
		this.mResultAnimation = mResultAnimation;
	}
	
	/**
	 * Both views must be ProgressBars, or the casts throw ClassCastException; null is accepted and
	 * leaves that meter unset.
	 */
	public void setSpeechUI(View mMeterLeft, View mMeterRight) {
		this.mMeterLeft  = (ProgressBar)mMeterLeft;
		this.mMeterRight = (ProgressBar)mMeterRight;
	}

	/**
	 * Sets the same level on both meters and skips any meter that was never set, so it can be
	 * called before setSpeechUI.
	 */
	public void setSpeechValue(int mSpeechValue) {
		
		if(this.mMeterLeft != null){
			this.mMeterLeft.setProgress(mSpeechValue);
		}
		if(this.mMeterRight != null){
			this.mMeterRight.setProgress(mSpeechValue);
		}
		
	}
	
}
