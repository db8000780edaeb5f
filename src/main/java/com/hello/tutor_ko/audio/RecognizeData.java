/*
 * Holds one speech evaluation result as plain fields with getters and setters, so the recognizer
 * can fill it in steps and a screen can read it. Apart from storage, it derives a minimum reading
 * time from the source script and builds a text summary of scores.
 */
package com.hello.tutor_ko.audio;

import java.util.ArrayList;

/**
 * 음성 평가 결과 : 스크립트, 발화 점수, 단어별 점수/강세/인토네이션, 녹음 파일과 녹음 시간.
 * EtriRecognizerWrapper 가 채우고, 화면은 extraData 의 LearnItem 과 함께 받는다.
 */
public class RecognizeData {
	// 읽기 최소 시간 : 공백을 뺀 글자 하나에 150ms, 최소 1초
	private static final long MIN_RECORD_TIME_PER_LETTER = 150;
	private static final long MIN_RECORD_TIME = 1000;

	private String mSourceContent;
	private String mResultContent;
	private int mCount = 0;
	private int mScore = 0;
	private int mIntonationLen = 0;
	/**
	 * The lists start empty rather than null, so toString and the getters work before anything is
	 * set.
	 */
	private ArrayList<String> mArrWord = new ArrayList<String>();
	private ArrayList<Integer> mArrScore = new ArrayList<Integer>();
	private ArrayList<Integer> mArrStress = new ArrayList<Integer>();
	private ArrayList<Integer> mArrIntonation = new ArrayList<Integer>();
	private String mFilePath;
	private long mRecordingTime = 0;
	private boolean mIsCorrect = false;
	private Object mExtraData;
	private int mCorrectCount = 0;
	private float mWcpm = 0;

	public RecognizeData() {
	}

	public String getSourceContent() {
		return mSourceContent;
	}
	public void setSourceContent(String sourceContent) {
		this.mSourceContent = sourceContent;
	}

	public String getResultContent() {
		return mResultContent;
	}
	public void setResultContent(String resultContent) {
		this.mResultContent = resultContent;
	}

	public int getCount() {
		return mCount;
	}
	public void setCount(int count) {
		this.mCount = count;
	}

	public int getScore() {
		return mScore;
	}
	public void setScore(int score) {
		this.mScore = score;
	}

	public void setIntonationLen(int intonationLen) {
		this.mIntonationLen = intonationLen;
	}

	public ArrayList<String> getArrWord() {
		return mArrWord;
	}
	/**
	 * Setters keep the given list itself, so later changes made by the caller show through here.
	 */
	public void setArrWord(ArrayList<String> arrWord) {
		this.mArrWord = arrWord;
	}

	public ArrayList<Integer> getArrScore() {
		return mArrScore;
	}
	public void setArrScore(ArrayList<Integer> arrScore) {
		this.mArrScore = arrScore;
	}

	public ArrayList<Integer> getArrStress() {
		return mArrStress;
	}
	public void setArrStress(ArrayList<Integer> arrStress) {
		this.mArrStress = arrStress;
	}

	public void setArrIntonation(ArrayList<Integer> arrIntonation) {
		this.mArrIntonation = arrIntonation;
	}

	public void setFilePath(String filePath) {
		this.mFilePath = filePath;
	}

	/** 녹음 시간 (ms) */
	public long getRecordingTime() {
		return mRecordingTime;
	}
	public void setRecordingTime(long recordingTime) {
		this.mRecordingTime = recordingTime;
	}

	/**
	 * 스크립트를 읽는 데 필요한 최소 시간 (ms) : 공백을 뺀 글자 수로 정한다. 스크립트가 없어도 0 보다 크다.
	 */
	public long getMinRecordTime() {
		long letters = 0;
		if (mSourceContent != null) {
			// Every run of whitespace is removed, so only visible characters are counted.
			letters = mSourceContent.replaceAll("\\s+", "").length();
		}
		// e.g. a 5-letter script gives 750 ms, raised to 1000; 20 letters give 3000 ms; a null
		// script gives 1000.
		return Math.max(MIN_RECORD_TIME, letters * MIN_RECORD_TIME_PER_LETTER);
	}

	public boolean isCorrect() {
		return mIsCorrect;
	}
	public void setIsCorrect(boolean isCorrect) {
		this.mIsCorrect = isCorrect;
	}

	public Object getExtraData() {
		return mExtraData;
	}
	public void setExtraData(Object extraData) {
		this.mExtraData = extraData;
	}

	public int getCorrectCount() {
		return mCorrectCount;
	}
	public void setCorrectCount(int correctCount) {
		this.mCorrectCount = correctCount;
	}

	public float getWcpm() {
		return mWcpm;
	}
	public void setWcpm(float wcpm) {
		this.mWcpm = wcpm;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("score : ").append(mScore).append(", count : ").append(mCount);
		// Words and scores are paired by index, and extra entries in the longer list are left out.
		for (int i = 0; i < mArrWord.size() && i < mArrScore.size(); i++) {
			sb.append("\n").append(mArrWord.get(i)).append(" : ").append(mArrScore.get(i));
		}
		sb.append("\ntime : ").append(mRecordingTime).append("ms, correct : ").append(mIsCorrect);
		return sb.toString();
	}
}
