/*
 * Shared base activity for the learning screens. onCreate reads the language preferences and the
 * saved user and achievement data. initExtras takes the book, chapter and part identity from the
 * intent, and loadPartData then loads the Part in the background so makeLearnItems can turn its
 * content groups into an ordered list of LearnItem objects. Subclasses drive playback through
 * playLearn, stopLearn and the integer state constants, and report each answered item to
 * addLearnResult, which adds points to a PostResultData and decides when the part counts as
 * complete. processFinish shows the finish popup and, by part type, either sends the result before
 * closing or closes at once.
 */
package com.hello.tutor_ko.activity.learn;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.hello.tutor_ko.R;
import com.hello.tutor_ko.activity.BaseActivity;
import com.hello.tutor_ko.activity.learn.scenario.Scenario;
import com.hello.tutor_ko.application.TutorApp;
import com.hello.tutor_ko.audio.LearnPlayer;
import com.hello.tutor_ko.audio.RecognizeData;
import com.hello.tutor_ko.audio.etri.RecognizerUIWrapper;
import com.hello.tutor_ko.database.DataManager;
import com.hello.tutor_ko.database.DatabaseController;
import com.hello.tutor_ko.database.model.Book;
import com.hello.tutor_ko.database.model.Content;
import com.hello.tutor_ko.database.model.ContentGroup;
import com.hello.tutor_ko.database.model.LearnItem;
import com.hello.tutor_ko.database.model.Part;
import com.hello.tutor_ko.net.protocol.tutor.model.AchieveInfo;
import com.hello.tutor_ko.net.protocol.tutor.model.BaseLocalModel;
import com.hello.tutor_ko.net.protocol.tutor.model.PostResultData;
import com.hello.tutor_ko.net.protocol.tutor.model.UserInfo;
import com.hello.tutor_ko.utils.InputUtil;
import com.hello.tutor_ko.utils.LanguageManager;
import com.hello.tutor_ko.utils.Preferences;
import com.hello.tutor_ko.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * 모든 학습화면의 베이스 Activity
 *
 */
public abstract class BaseLearnActivity extends BaseActivity {
	/**
	 * Defaults for the learning settings. initSetting uses the _LEVEL variants when the book type
	 * is LEVEL and the plain ones for every other book type.
	 */
	public static final boolean DEFAULT_PLAY_RECORD = true;
	public static final boolean DEFAULT_PLAY_RECORD_LEVEL = false;
	public static final boolean DEFAULT_AUTO_NEXT = true;
	public static final boolean DEFAULT_AUTO_NEXT_LEVEL = true;
	public static final int MIN_REPEAT = 1;
	public static final int DEFAULT_REPEAT = 3;
	public static final int DEFAULT_REPEAT_LEVEL = 1;
	public static final int DEFAULT_TTS_SPEED = 1;
	/**
	 * Upper bound for the repeat counter in the setting popup, with MIN_REPEAT as the lower bound.
	 * setRepeatMax separately accepts 1 to 10 because its icon table has ten entries.
	 */
	protected static final int MAX_REPEAT = 10;

	/**
	 * Playback states kept in mState. Non-negative values are steps of an active learning loop;
	 * negative ones mark it not ready, complete, paused, resumed or timed out. In this class,
	 * release and processFinish set NOT_READY or RESUME, and isComplete tests COMPLETE.
	 */
	protected static final int READY			= 0;
	protected static final int PLAY_TTS			= 1;
	protected static final int SPEECH			= 2;
	protected static final int SPEECH_READY		= 3;
	protected static final int PLAY_VOICE		= 4;
	protected static final int NEXT_REPEAT		= 5;
	protected static final int NEXT_PAGE			= 6;
	protected static final int MOVE_PAGE			= 7;
	protected static final int COMPLETE			= -2;
	protected static final int NOT_READY			= -1;
	protected static final int PAUSE				= -4;
	protected static final int RESUME			= -5;
	protected static final int TIMEOUT			= -3;

	protected static final int MAX_SPEECH_RETRY	= 3;
	
	/**
	 * A Reading part in SHADOW or ECHO mode counts as complete only when its completed share, in
	 * percent, is strictly above this value.
	 */
	public static final int COMPLETE_PERCENTAGE = 70;

	/**
	 * 유저정보
	 */
	protected UserInfo mUserInfo;
	protected AchieveInfo mAchieveInfo;
	/**
	 * 번역 언어
	 */
	protected String mTransLang;
	/**
	 * 원본 언어
	 */
	protected String mSourceLang;

	/**
	 * Identity of the part being learned, filled from intent extras in initExtras; the sequence
	 * defaults to 0 when the extra is absent. mBookType and mPartType must be set before
	 * initSetting or saveSetting, because both build preference keys from them.
	 */
	protected String mBookID;
	protected String mBookType;
	protected String mChapterID;
	protected Part.PartType mPartType;
	protected int mPartSequence=0;
	protected String mPartUID;
	/**
	 * 파트
	 */
	protected Part mPart;
	/**
	 * 러닝 아이템
	 */
	protected ArrayList<LearnItem> mLearnItems;
	/**
	 * 완료된 러닝 아이템
	 */
	protected TreeSet<String> mCompleteItems = new TreeSet<String>();
	/**
	 * Image contents collected for Dialogue parts in makeLearnItems, in content-group order. It
	 * stays null if no group carries an image.
	 */
	protected ArrayList<Content> mImageContents;

	/**
	 * 파트 시나리오
	 */
	protected Scenario mScenario;
	/**
	 * Starts as PREVIEW. initExtras and makeLearnItems both read it, so a subclass using another
	 * scenario type has to set it before calling them.
	 */
	protected Scenario.ScenarioType mScenarioType = Scenario.ScenarioType.PREVIEW;
	/**
	 * 데이터 매니저
	 */
	protected DataManager mDataMng = new DataManager();
	/**
	 * 현재 상태
	 */
	protected int mState = -1;
	/**
	 * 반복 재생 횟수
	 */
	protected int mRepeatMax = DEFAULT_REPEAT;
	/**
	 * 자동 다음 여부
	 */
	protected boolean mIsAutoNext = DEFAULT_AUTO_NEXT;
	/**
	 * 녹음 재생 여부
	 */
	protected boolean mIsPlayRecord = DEFAULT_PLAY_RECORD;
	/**
	 * tts 속도 값
	 */
	private final int[] arrTtsSpeed = {80,100,120};
	/**
	 * Index into arrTtsSpeed: 0 gives 80, 1 gives 100, 2 gives 120. getTtsSpeed reduces it modulo
	 * 3 before indexing.
	 */
	protected int mTtsSpeedIdx = 1;

	/**
	 * Neither field is read or written by the methods in this class.
	 */
	protected int mCurrentContentIdx;
	protected int mSpeechRetryCount = 0;
	/**
	 * 학습완료 팝업에 보여줄 포인트
	 */
	protected int mObtainedPoint = 0;
	/**
	 * 학습완료 팝업에 보여줄 코인
	 */
	protected int mObtainedCoin = 0;
	
	/**
	 * 학습 결과 데이터
	 */
	protected PostResultData mPostResultData;
	/**
	 * 음성 인식 Dialog
	 */
	protected RecognizerUIWrapper mRecognizerUI;
	/**
	 * 힌트ID 리스트
	 */
	protected TreeMap<Integer, ArrayList<String>> mTipIDList;

	protected Toast mToastPopup = null;
	/**
	 * 학습 처음화면 진행 여부
	 */
	protected boolean mIsFirstShowTutorial = true;

	/**
	 * Drawable IDs of the guide images shown at the start and end of learning, resolved from
	 * GuideImage in initExtras. A value of 0 means no image applies.
	 */
	protected int mStartGuideImageResID = 0;
	protected int mEndGuideImageResID = 0;
	/**
	 * 가이드 이미지 리스트
	 */
	public enum GuideImage implements Serializable {
		/**
		 * Each constant maps a lookup title to a start and an end guide image, and an end image of
		 * 0 means there is none. WORD and BASIC are keyed by part type, the two Dialogue entries
		 * by part type followed by scenario type, and ECHO, SHADOW and READ by scenario type
		 * alone, which matches how initExtras builds its title.
		 */
		WORD(Part.PartType.WORD.toString(),R.drawable.img_help_001,R.drawable.img_help_001_2),
		BASIC(Part.PartType.BASIC.toString(),R.drawable.img_help_002,R.drawable.img_help_002_2),
		DIALOGUE_EXERCISE(Part.PartType.Dialogue.toString()+Scenario.ScenarioType.EXERCISE.toString(),R.drawable.img_help_003_dialogue,0),
		DIALOGUE_ACTUAL(Part.PartType.Dialogue.toString()+Scenario.ScenarioType.ACTUAL.toString(),R.drawable.img_help_003_dialogue_real,0),
		ECHO(Scenario.ScenarioType.ECHO.toString(),R.drawable.img_help_004_echoing,R.drawable.img_help_004_echoing_finish),
		SHADOW(Scenario.ScenarioType.SHADOW.toString(),R.drawable.img_help_005_shadowing,0),
		READ(Scenario.ScenarioType.READ.toString(),R.drawable.img_help_007_reading,0),
		UNKNOWN("unknown",0,0);

		// 이름과 값은 맵핑됨
		private final String title;
		private final int image;
		private final int imageEnd;

		private GuideImage(String value, int image, int imageEnd) {
			this.image = image;
			this.imageEnd = imageEnd;
			this.title = value;
		}
		/**
		 * Returns the lookup title instead of the constant name, so getEnum compares against
		 * titles.
		 */
		@Override
		public String toString() {
			return title;
		}

		public int getImage() {
			return image;
		}

		public int getImageEnd() { return imageEnd; }

		/**
		 * enum 값에 맞는 title 값 가져오기
		 *
		 * @param value
		 * @return {@link GuideImage} 객체
		 */
		public static GuideImage getEnum(String value) {
			// The comparison ignores case. A null or unmatched value falls back to UNKNOWN, whose
			// two image IDs are both 0.
			if (value != null) {
				for (GuideImage item : GuideImage.values()) {
					if (item.toString().equalsIgnoreCase(value)) {
						return item;
					}
				}
			}
			return UNKNOWN;
		}
	}

	// method
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// AudioManager 의 기본 오디오 스트림 설정
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// 화면이 켜진 상태로 유지
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The view-level keep-screen-on flag is set only when the content view is found.
		View view = findViewById(android.R.id.content);
		if(view!=null){
			view.setKeepScreenOn(true);
		}
		// 화면 전환 애니메이션 설정
		overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);

		Preferences pref = new Preferences();
		// A stored value that is null, empty or UNSUPPORTED is replaced by KOR for the translation
		// language and ENG for the source language, so both fields leave onCreate set.
		mTransLang = pref.get("translateLanguage", LanguageManager.Language.KOR.toString());
		if(mTransLang==null || mTransLang.length()==0 || mTransLang.equals(LanguageManager.Language.UNSUPPORTED.toString())){
			mTransLang = LanguageManager.Language.KOR.toString();
		}
		mSourceLang = pref.get("sourceLanguage", LanguageManager.Language.ENG.toString());
		if(mSourceLang==null || mSourceLang.length()==0 || mSourceLang.equals(LanguageManager.Language.UNSUPPORTED.toString())){
			mSourceLang = LanguageManager.Language.ENG.toString();
		}
		// User and achievement data are read back from their serialized form. The setting setters
		// write into mUserInfo, and onDestroy saves it.
		mUserInfo = BaseLocalModel.getUserInfoFromSerialize();
		mAchieveInfo = BaseLocalModel.getAchieveFromSerialize();
		// BASE_SCORE is a static threshold shared across the app, and getSourceTextColor compares
		// recognition scores against it.
		if(mAchieveInfo!=null)
			InputUtil.BASE_SCORE = mAchieveInfo.getGoodoops();

	}

	@Override
	protected void onDestroy() {
		// Saves the per-book-type settings that setRepeatMax, setAutoNext, setPlayRecordVoice and
		// setTtsSpeedIdx pushed into mUserInfo.
		super.onDestroy();
		//#. 유저 정보를 파일로 저장
		mUserInfo.save();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Leaving the screen uses the reverse pair of the transition set in onCreate.
		super.onPause();
		// 화면 전환 애니메이션 설정
		overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if(savedInstanceState !=null){
			// Restores the point and coin values saved by onSaveInstanceState. A key missing from
			// the bundle keeps the current value.
			mObtainedCoin = savedInstanceState.getInt("coin",mObtainedCoin);
			mObtainedPoint = savedInstanceState.getInt("point",mObtainedPoint);
		}
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("coin", mObtainedCoin);
		outState.putInt("point", mObtainedPoint);
	}
	
	@Override
	protected void initControl() {
		super.initControl();
		// Only layouts that contain a settings button get the popup. The close callback is empty,
		// so the popup's own handlers do all the work.
		if(findViewById(R.id.btn_setting)!=null)
			findViewById(R.id.btn_setting).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showSettingPopup(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// 설정 팝업이 닫힐 때 처리할 부분
						}
					});
				}
			});
	}

	/**
	 * 음성 인식 객체 초기화
	 */
	protected void initRecognizerUI(){
		// stopSpeech and cancelSpeech do nothing until this has run, since both skip when
		// mRecognizerUI is null.
		mRecognizerUI = new RecognizerUIWrapper(this);
	}
	
	protected void release(){
		// NOT_READY is set before stopping audio, so a loop that checks mState sees the stop; then
		// both TTS and recorded-voice playback are halted.
		setState(NOT_READY);
		LearnPlayer.stopTTS();
		LearnPlayer.stopVoice();
	}

	public void stopSpeech(){
		if(mRecognizerUI!=null)
			mRecognizerUI.stopRecord();
	}
	protected void cancelSpeech(){
		if(mRecognizerUI!=null)
			mRecognizerUI.cancel();
	}

	/**
	 * 인텐트 Extras 값으로부터 초기화
	 */
	protected void initExtras() {
		// Reads the part identity from the intent, then copies the user's settings for this book
		// type into the fields through the setters, which also write them back into mUserInfo.
		// mUserInfo has to be loaded first, which onCreate does.
		if (getIntent() != null) {
			mBookID = getIntent().getStringExtra("bookUID");
			mBookType= getIntent().getStringExtra("bookType");
			mChapterID = getIntent().getStringExtra("chapterUID");
			mPartType = Part.PartType.getEnum(getIntent().getStringExtra("partType"));
			mPartSequence = getIntent().getIntExtra("sequence", 0);
			mPartUID = getIntent().getStringExtra("partUID");
			setRepeatMax(mUserInfo.getRepeatCountWord(Book.BookType.getEnum(mBookType)));
			setAutoNext(mUserInfo.isAutoNextWord(Book.BookType.getEnum(mBookType)));
			setTtsSpeedIdx(mUserInfo.getTtsSpeed(Book.BookType.getEnum(mBookType)));
			// guideTitle is built to match a GuideImage title: part type alone for WORD and BASIC,
			// part type plus scenario type for Dialogue, and scenario type alone for Reading. Any
			// other part type keeps the part type string, and an unmatched title gives UNKNOWN
			// with both IDs 0.
			String guideTitle = mPartType.toString();
			switch(mPartType){
				case WORD:
					setPlayRecordVoice(mUserInfo.isPlayRecordWord(Book.BookType.getEnum(mBookType)));
					break;
				case BASIC:
					setPlayRecordVoice(mUserInfo.isPlayRecordWord(Book.BookType.getEnum(mBookType)));
					break;
				case Dialogue:
					guideTitle += mScenarioType.toString();
					setPlayRecordVoice(mUserInfo.isPlayRecordDialogue(Book.BookType.getEnum(mBookType)));
					break;
				case Reading:
					setPlayRecordVoice(mUserInfo.isPlayRecordReading(Book.BookType.getEnum(mBookType)));
					guideTitle = mScenarioType.toString();
					break;
			}
			GuideImage guideImage = GuideImage.getEnum(guideTitle);
			mStartGuideImageResID = guideImage.getImage();
			mEndGuideImageResID = guideImage.getImageEnd();
		}
		// initSetting runs after the UserInfo values have been applied, and it assigns
		// unconditionally. Stored preferences for this part and book type therefore override them,
		// and where no preference exists the defaults overwrite them.
		initSetting();
	}

	/**
	 * 설정 정보 초기화
	 */
	protected void initSetting(){
		Preferences pref = new Preferences();
		// The key suffix is the part type string followed by the book type string. saveSetting
		// builds the same suffix, so values written there are read back here.
		String extra = mPartType.toString()+ mBookType.toString();
		// LEVEL books use the _LEVEL defaults: 1 repeat, auto-next on and record playback off.
		// They read no stored TTS speed, so mTtsSpeedIdx keeps the value set in initExtras.
		if(mBookType.equalsIgnoreCase(Book.BookType.LEVEL.toString())){
			// 레벨일 경우
			mRepeatMax = pref.get("set_repeat"+extra, DEFAULT_REPEAT_LEVEL);
			mIsAutoNext = pref.get("set_auto_next"+extra, DEFAULT_AUTO_NEXT_LEVEL);
			mIsPlayRecord = pref.get("set_play_record"+extra, DEFAULT_PLAY_RECORD_LEVEL);
		}else{
			// 레벨이 아닐 경우
			mRepeatMax = pref.get("set_repeat"+extra, DEFAULT_REPEAT);
			mIsAutoNext = pref.get("set_auto_next"+extra, DEFAULT_AUTO_NEXT);
			mIsPlayRecord = pref.get("set_play_record"+extra, DEFAULT_PLAY_RECORD);
			// A missing stored TTS speed falls back to index 1, the middle entry of arrTtsSpeed.
			mTtsSpeedIdx = pref.get("set_tts_speed"+extra, 1);
		}
	}

	/**
	 * 설정 정보 저장
	 */
	protected void saveSetting(){
		Preferences pref = new Preferences();
		String extra = mPartType.toString()+ mBookType.toString();
		// All four values are written under the initSetting keys, including the TTS speed for
		// LEVEL books, where initSetting does not read it back.
		pref.set("set_repeat"+extra, mRepeatMax);
		pref.set("set_auto_next"+extra, mIsAutoNext);
		pref.set("set_play_record"+extra, mIsPlayRecord);
		pref.set("set_tts_speed"+extra, mTtsSpeedIdx);
	}
	
	/**
	 * 다음 화면으로 이동 처리 - 학습종료 팝업 노출
	 */
	protected void processFinish(){
		// 닫기 버튼 OnClickListener 처리
		showFinishPopup(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v.getId()==R.id.btn_close){
					// 다른 스레드에서 재생된 음성을 종료하기 위해 상태 변경
					setState(NOT_READY);
					// 설정 값 저장
					saveSetting();
					// For WORD and BASIC the activity closes only when the sendResultToTutor
					// callback finishes it. Other part types close right away with RESULT_OK.
					if(mPartType.equals(Part.PartType.WORD)||mPartType.equals(Part.PartType.BASIC)){
						sendResultToTutor(null);
					}else{
						setResult(RESULT_OK);
						// 액티비티 닫기
						finish();	
					}
				} else if(v.getId()==R.id.btn_continue){
					// Reached by the continue button, and also by cancelling the popup, which
					// showFinishPopup routes here as a continue click.
					setState(RESUME);
				}
			}
		});
	}

	public abstract void playLearn();

	/**
	 * Does nothing in this class; subclasses may override it to start from a chosen item.
	 */
	public void playLearn(int selectedIndex){}
	/**
	 * 러닝 정지(캔슬) 처리
	 */
	public abstract void stopLearn();

	public Scenario getScenario() {
		return mScenario;
	}

	public void setScenario(Scenario mScenario) {
		this.mScenario = mScenario;
	}

	protected int getState() {
		return mState;
	}

	protected void setState(int mState) {
		this.mState = mState;
	}
	/**
	 * True only after mState has been set to COMPLETE.
	 */
	public boolean isComplete(){
		return mState==COMPLETE;
	}

	/**
	 * 러너 파트 데이터 로딩, 로딩 후 UI 그리기
	 */
	protected void loadPartData(){
		// 배포 데이터 로딩
		TutorApp.getApplication().loadDistribution();

		// DB에서 Part 정보를 가져오기 위해 AsyncTask 사용
		new AsyncTask<Void, Void, Part>(){
			@Override
			protected Part doInBackground(Void... params) {
				// Runs off the UI thread and assigns mPart before onPostExecute runs on the UI
				// thread.
				DatabaseController dbCtrl = new DatabaseController();
				mPart=dbCtrl.getPart(mPartUID);
				return mPart;
			}
			@Override
			protected void onPostExecute(Part result) {
				// updateControl runs on the UI thread once mPart is assigned. Then a new
				// PostResultData with no group is created, replacing any earlier one.
				super.onPostExecute(result);
				// UI에 파트 데이터를 그림
				updateControl();
				// 학습결과 데이터 객체 생성
				mPostResultData = new PostResultData(mPart,null,mScenarioType);
			}
		}.execute();

	}
	protected Part getPart(){
		return mPart;
	}
	public ArrayList<Content> getImageContents() {
		return mImageContents;
	}

	protected ArrayList<LearnItem> makeLearnItems(){

		// Returns null while the part is not loaded, so call this after loadPartData has assigned
		// mPart.
		if(mPart!=null) {
			Content prevImageContent = null;
			// Regular items are keyed by group sequence so they come out sorted by it, and a later
			// group with the same sequence replaces the earlier item. Pattern items go to a
			// separate list that is appended at the end.
			TreeMap<Integer, LearnItem> items = new TreeMap<Integer, LearnItem>();
			ArrayList<LearnItem> patterns = new ArrayList<LearnItem>();
			// 파트의 러닝 아이템(LearnItem) - ContentGroup 모델을 기반으로 생성됨
			for(ContentGroup group : mPart.getContentGroups()) {
				// 러닝 아이템 생성
				LearnItem item = new LearnItem(group);
				// Text 콘텐츠 데이터가 있는 것만 러닝 아이템으로 등록(없는 경우 이미지 등)
				if(item.getTxtContent()!=null){

					// onCreate already replaces empty or UNSUPPORTED languages. This fallback to
					// the content's own languages applies only if a value like that was stored
					// afterwards, for example through setTransLang.
					if(mTransLang==null || mTransLang.length()==0 || mTransLang.equals(LanguageManager.Language.UNSUPPORTED.toString())){
						mTransLang = item.getTxtContent().getTranslateLanguage().toString();
					}
					if(mSourceLang==null || mSourceLang.length()==0 || mSourceLang.equals(LanguageManager.Language.UNSUPPORTED.toString())){
						mSourceLang = item.getTxtContent().getSourceLanguage().toString();
					}
					// 러닝 아이템은 번역 모드로 화면에 디스플레이
					item.setDisplayMode(LearnItem.DisplayMode.Translate);

					// 워드/베이직/회화[미리보기]의 경우, 원문/번역/발음 모두 화면에 표시함
					if(mPartType.equals(Part.PartType.WORD)
							||mPartType.equals(Part.PartType.BASIC)
							||(mPartType.equals(Part.PartType.Dialogue) && mScenarioType.equals(Scenario.ScenarioType.PREVIEW))
							) {
						item.setDisplayMode(LearnItem.DisplayMode.All);
					}

					// 패턴 러닝 아이템의 경우, 별도의 리스트에 따로 저장
					if(group.getGroupSubType().equals(ContentGroup.GroupSubType.PATTERN)) {
						// The pattern group itself is not added as an item. makePatternItem adds
						// one generated item for each substitute word instead.
						makePatternItem(patterns, group);
					} else {
						items.put(item.getSequence(), item);
						// 회화 파트인 경우 이미지에 대해 예외 처리를 해줘야 함
						// 이미지 콘텐츠와 텍스트 콘텐츠가 데이터상(DB) 분리되어 있기 때문
						if (mPartType.equals(Part.PartType.Dialogue)) {
							// 러닝 아이템의 이미지 콘텐츠가 없다면 직전 이미지를 가져와 적용
							if (item.getImageContent() == null) {
								// Example: if the groups have image A, none, none, then image B,
								// the second and third items get A, the fourth keeps B, and
								// mImageContents holds A and B. Items before the first image get
								// null.
								item.setImageContent(prevImageContent);
							} else {
								prevImageContent = item.getImageContent();
								if (mImageContents == null)
									mImageContents = new ArrayList<>();
								mImageContents.add(item.getImageContent());
							}
						}
					}

					// 아이템의 힌트ID 목록 정의
					ArrayList<String> arrTipIDs = group.getTipIDListToArray();
					// Tip IDs are keyed by the item's sequence, so a duplicate sequence keeps the
					// last list. mTipIDList stays null when no group has tips.
					if(arrTipIDs!=null && arrTipIDs.size()>0){
						if(mTipIDList==null)
							mTipIDList = new TreeMap<Integer, ArrayList<String>>();
						mTipIDList.put(item.getSequence(), arrTipIDs);
					}
				}
			}

			// 러닝 아이템 리스트 생성
			mLearnItems = new ArrayList<LearnItem>(items.values());
			// Pattern items always follow all regular items, in the order makePatternItem produced
			// them.
			mLearnItems.addAll(patterns);
			// 힌트ID 데이터가 존재하면 힌트 표시 바로가기 버튼 표시
			if(findViewById(R.id.btn_tip)!=null && mTipIDList!=null){
				// The tip button is shown only when the layout has it and at least one group had
				// tip IDs.
				findViewById(R.id.btn_tip).setVisibility(View.VISIBLE);
			}

			//리스트 반환
			return mLearnItems;
		}
		// 파트가 없는 경우(파트 데이터 로딩 실패 상태) null 리턴
		return null;
	}

	/**
	 * 패턴 러닝아이템 생성
	 * @param targetItems 러닝아이템을 추가할 리스트
	 * @param patternGroup 치환 단어 목록을 가진 패턴 그룹
	 */
	protected void makePatternItem(ArrayList<LearnItem> targetItems, ContentGroup patternGroup) {

		// 러닝아이템의 컨텐츠 리스트를 확인
		ArrayList<Content> parentContents = patternGroup.getContents();
		// 치환할 단어 리스트
		ArrayList<Content.Word> words = null;
		Content parentContent = null;
		// 확장 단어 리스트가 있는 첫 컨텐츠를 찾음
		for(Content content : parentContents) {
			words = content.getExtraWords();
			parentContent = content;
			if(words != null) {
				break;
			}
		}

		// 치환할 단어 리스트가 존재할 경우 러닝아이템을 생성
		if(words!=null && words.size()!=0) {
			// `###` 문자의 시작 offset 확인
			int startOffset = parentContent.getTranslateContent().indexOf("###");
			// 단어 개수만큼 러닝아이템 생성
			for (int i=0; i < words.size(); i++) {
				Content.Word word = words.get(i);
				// 컨텐츠
				ArrayList<Content> contents = new ArrayList<>();
				Content txtContent = new Content();
				txtContent.setContentType(Content.ContentType.Text);
				txtContent.setTranslateContent(parentContent.getTranslateContent().replace("###", word.word));
				// The languages come from the activity fields rather than from the parent content,
				// and the word's source field becomes the source text.
				txtContent.setTranslateLanguage(mTransLang);
				txtContent.setSourceContent(word.source);
				txtContent.setSourceLanguage(mSourceLang);
				txtContent.setSpeakerType(parentContent.getSpeakerType());

				SpannableString spannableString = new SpannableString(txtContent.getTranslateContent());
				// ForegroundColor로 패턴단어 색깔 변경
				// start: 컨텐츠내에서 치환될 단어 위치 offset, end: 길이만큼
				spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_06)), startOffset, startOffset + word.word.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				txtContent.setSpannableString(spannableString);
				// 텍스트 컨텐츠 삽입
				contents.add(txtContent);

				// 이미지 경로가 있으면 이미지 컨텐츠도 삽입
				if(word.image!=null && word.image.length()>0) {
					// Image content is added only for a non-empty image path, so the item then has
					// its text content first and its image second.
					Content imgContent = new Content();
					imgContent.setContentType(Content.ContentType.Image);
					// 이미지 경로만 바꿈
					imgContent.setSourceContent(word.image);
					// 생성된 컨텐츠를 러닝아이템의 컨텐츠 리스트에 삽입
					contents.add(imgContent);
				}

				// contentgroup 생성
				ContentGroup group = new ContentGroup();
				// Each generated group copies type and sub-type from the pattern group and gets
				// sequence i and UID parentUID_i. The UIDs therefore differ per word, which
				// addLearnResult relies on when it counts completed WORD and BASIC items.
				group.setGroupType(patternGroup.getGroupType());
				group.setGroupSubType(patternGroup.getGroupSubType().toString());
				group.setContents(contents);
				group.setSequence(i); // 인덱스 순서대로 시퀀스 지정
				group.setGroupUID(patternGroup.getGroupUID() + "_" + i);

				// 러닝아이템 생성자로 넘겨줌
				LearnItem item = new LearnItem(group);
				// 스피커 인덱스 0번 고정
				item.setSpeakerIdx(0);
				// 러닝아이템 리스트에 삽입
				targetItems.add(item);
			}
		}
	}

	/**
	 * A score below InputUtil.BASE_SCORE gives color_24, any other gives color_14. With BASE_SCORE
	 * 60, a score of 59 gives color_24 and 60 gives color_14.
	 */
	public int getSourceTextColor(int score){
		int ret = getResources().getColor(R.color.color_14);
		if(score<InputUtil.BASE_SCORE){
			ret = getResources().getColor(R.color.color_24);
		}
		return ret;
	}

	public CharSequence convertResultTextColor(RecognizeData recognizeData){
		CharSequence ret = "";

		// Returns an empty string when there is no data, the count is zero or the source text is
		// empty. Otherwise it builds one colored span per recognized word.
		if(recognizeData!=null && recognizeData.getCount()!=0){
			String sourceStr = recognizeData.getSourceContent();
			if(sourceStr!=null && sourceStr.length()>0){
				ArrayList<String> arrWord = recognizeData.getArrWord();
				ArrayList<Integer> arrScore = recognizeData.getArrScore();
				SpannableStringBuilder builder = new SpannableStringBuilder();
				for(int i=0;i<arrWord.size();i++){
					String word = arrWord.get(i);
					int score = arrScore.get(i);
					int rgb = getSourceTextColor(score);
					SpannableString str = new SpannableString(word+" ");
					// The color covers only the word, not its trailing space. Every word is
					// followed by a space, the last one included.
					str.setSpan(new ForegroundColorSpan(rgb), 0, word.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					builder.append(str);
				}
				ret = builder;
			}
		}
		return ret;
	}
	public ArrayList<LearnItem> getLearnItems() {
		return mLearnItems;
	}

	public LearnItem getLearnItem(int idx){
		// Returns null instead of throwing when the list is not built yet or idx is past its end.
		return mLearnItems==null||mLearnItems.size()<=idx?null:mLearnItems.get(idx);
	}

	public String getTransLang() {
		return mTransLang;
	}
	public void setTransLang(String transLang){
		mTransLang = transLang;
	}
	public String getSourceLang() {
		return mSourceLang;
	}
	public void setSourceLang(String sourceLang){
		mSourceLang = sourceLang;
	}

	/**
	 * 파트 학습 종료 팝업 보기
	 */
	protected void showFinishPopup(final OnClickListener listener){
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 다이얼로그 백그라운드 투명 처리
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.popup_dialog_learn_finish);
		// 다이얼로그 뒤로가기 버튼 및 바깥영역 터치 테스트 처리
		dialog.setCancelable(true);
		// A back press or outside touch dismisses the dialog and reports it to the listener as a
		// click on the continue button, so cancelling behaves like continuing.
		dialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				dialog.dismiss();
				if(listener!=null)
					listener.onClick(dialog.findViewById(R.id.btn_continue));
			}
		});

		// For WORD and BASIC with result data, the point and coin shown come from mPostResultData,
		// with coin as accuracy coin plus learning coin. Other part types show whatever
		// mObtainedPoint and mObtainedCoin already hold.
		if((mPartType.equals(Part.PartType.WORD)||mPartType.equals(Part.PartType.BASIC)) && mPostResultData!=null){
			mObtainedPoint = mPostResultData.getPoint();
			mObtainedCoin = mPostResultData.getAccuracyCoin() + mPostResultData.getLearnCoin();
		}
		// 코인/포인트
		((TextView)dialog.findViewById(R.id.txt_point)).setText(String.valueOf(mObtainedPoint));
		((TextView)dialog.findViewById(R.id.txt_coin)).setText(String.valueOf(mObtainedCoin));

		// 닫기 버튼 클릭 처리
		dialog.findViewById(R.id.btn_close).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(listener!=null)
					listener.onClick(v);
			}
		});
		dialog.findViewById(R.id.btn_continue).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(listener!=null)
					listener.onClick(v);
			}
		});

		dialog.show();
	}

	protected void setRepeatMax(int num){
		int[] arrRepeat = new int[]{
				R.drawable.ic_no_01,
				R.drawable.ic_no_02,
				R.drawable.ic_no_03,
				R.drawable.ic_no_04,
				R.drawable.ic_no_05,
				R.drawable.ic_no_06,
				R.drawable.ic_no_07,
				R.drawable.ic_no_08,
				R.drawable.ic_no_09,
				R.drawable.ic_no_10
		};
		// Only 1 to 10 are accepted, the length of the icon table. A value of 0, a negative value
		// or 11 leaves mRepeatMax and mUserInfo unchanged.
		if(num>0 && arrRepeat.length>=num){
			int res = arrRepeat[num-1];
			mRepeatMax = num;
			mUserInfo.setRepeatCountWord(mRepeatMax, Book.BookType.getEnum(mBookType));
		}
	}
	public int getRepeatMax(){
		return mRepeatMax;
	}

	public void setAutoNext(boolean autoNext){
		// Updates both the field and the value in mUserInfo for this book type. Preferences are
		// written separately, by saveSetting.
		mIsAutoNext = autoNext;
		mUserInfo.setIsAutoNextWord(mIsAutoNext, Book.BookType.getEnum(mBookType));
	}
	public boolean isAutoNext(){
		return mIsAutoNext;
	}

	public void setPlayRecordVoice(boolean playRecord){
		mIsPlayRecord = playRecord;
		// Which UserInfo field is written depends on the part type: WORD and BASIC share one,
		// while Dialogue and Reading each have their own. Any other part type only updates
		// mIsPlayRecord.
		switch(mPartType){
			case WORD:
			case BASIC:
				mUserInfo.setIsPlayRecordWord(mIsPlayRecord,Book.BookType.getEnum(mBookType));
				break;
			case Dialogue:
				mUserInfo.setIsPlayRecordDialogue(mIsPlayRecord, Book.BookType.getEnum(mBookType));
				break;
			case Reading:
				mUserInfo.setIsPlayRecordReading(mIsPlayRecord, Book.BookType.getEnum(mBookType));
				break;
		}
	}
	public boolean isPlayRecordVoice(){
		return mIsPlayRecord;
	}

	/**
	 * tts 속도 인덱스 설정
	 * @param idx
	 */
	private void setTtsSpeedIdx(int idx){
		// Stores the index without checking it. getTtsSpeed and the setting popup reduce it modulo
		// 3 when they use it.
		mTtsSpeedIdx = idx;
		mUserInfo.setTtsSpeed(idx, Book.BookType.getEnum(mBookType));
	}
	public int getTtsSpeed(){
		// Example: index 0 gives 80, 1 gives 100, and 4 gives 4 % 3 = 1, so 100.
		int num = arrTtsSpeed[mTtsSpeedIdx%arrTtsSpeed.length];
		return num;
	}

	/**
	 * 설정 팝업 보기
	 */
	protected void showSettingPopup(final OnClickListener clickListener){
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 다이얼로그 백그라운드 투명 처리
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.popup_dialog_learn_setting);
		// 다이얼로그 뒤로가기 버튼 및 바깥영역 터치 테스트 처리
		dialog.setCancelable(false);
		dialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
			}
		});
		//노출여부
		if(mPartType.equals(Part.PartType.BASIC)||mPartType.equals(Part.PartType.WORD)){
			dialog.findViewById(R.id.layout_repeat).setVisibility(View.VISIBLE);
			dialog.findViewById(R.id.layout_auto_next).setVisibility(View.VISIBLE);
			dialog.findViewById(R.id.layout_tts_speed).setVisibility(View.GONE);
			dialog.findViewById(R.id.layout_play_record).setVisibility(View.VISIBLE);
		} else if(mPartType.equals(Part.PartType.Dialogue)){
			dialog.findViewById(R.id.layout_repeat).setVisibility(View.GONE);
			dialog.findViewById(R.id.layout_auto_next).setVisibility(View.GONE);
			dialog.findViewById(R.id.layout_tts_speed).setVisibility(View.GONE);
			dialog.findViewById(R.id.layout_play_record).setVisibility(View.VISIBLE);
		} else if(mPartType.equals(Part.PartType.Reading)){
			dialog.findViewById(R.id.layout_repeat).setVisibility(View.GONE);
			dialog.findViewById(R.id.layout_auto_next).setVisibility(View.GONE);
			dialog.findViewById(R.id.layout_tts_speed).setVisibility(View.VISIBLE);
			dialog.findViewById(R.id.layout_play_record).setVisibility(View.GONE);
			if(mScenarioType.equals(Scenario.ScenarioType.ECHO))
				dialog.findViewById(R.id.layout_play_record).setVisibility(View.VISIBLE);
		}

		// 반복 회수
		final TextView txtNum = (TextView)dialog.findViewById(R.id.txt_repeat_num);
		// The count is shown zero-padded, for example 3 as 03. The up and down handlers parse this
		// text back, so the text holds the working value until OK.
		txtNum.setText(String.format("%02d",mRepeatMax));
		// down 버튼
		dialog.findViewById(R.id.btn_down).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int num = Integer.valueOf(txtNum.getText().toString());
				// Together with the up handler, this keeps the displayed count between MIN_REPEAT
				// and MAX_REPEAT, that is 1 to 10.
				if(num>MIN_REPEAT){
					txtNum.setText(String.format("%02d",num-1));
				}
			}
		});
		// up 버튼
		dialog.findViewById(R.id.btn_up).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int num = Integer.valueOf(txtNum.getText().toString());
				if(num<MAX_REPEAT){
					txtNum.setText(String.format("%02d",num+1));
				}
			}
		});

		// 자동 다음
		dialog.findViewById(R.id.btn_check_auto_next).setSelected(mIsAutoNext);
		// Auto-next and record playback take effect on each tap, unlike the repeat count, which is
		// applied only on OK.
		dialog.findViewById(R.id.btn_check_auto_next).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setSelected(!v.isSelected());
				BaseLearnActivity.this.setAutoNext(v.isSelected());
			}
		});

		// 속도 조절 버튼
		int[] arrRadio = new int[]{
				R.id.btn_slow,
				R.id.btn_default,
				R.id.btn_fast
		};
		((RadioButton)dialog.findViewById(arrRadio[mTtsSpeedIdx%arrRadio.length])).setChecked(true);

		((RadioGroup)dialog.findViewById(R.id.btn_group)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The radio order slow, default, fast matches indices 0, 1 and 2 of arrTtsSpeed,
				// and an unknown checkedId keeps the current index. The initial check is made
				// before this listener is attached, so it does not trigger it.
				switch(checkedId){
					case R.id.btn_default:
						mTtsSpeedIdx = 1;
						break;
					case R.id.btn_slow:
						mTtsSpeedIdx = 0;
						break;
					case R.id.btn_fast:
						mTtsSpeedIdx = 2;
						break;
				}
				setTtsSpeedIdx(mTtsSpeedIdx);
			}
		});

		// 녹음 재생
		dialog.findViewById(R.id.btn_check_play_record).setSelected(mIsPlayRecord);
		dialog.findViewById(R.id.btn_check_play_record).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setSelected(!v.isSelected());
				BaseLearnActivity.this.setPlayRecordVoice(v.isSelected());
			}
		});

		// 확인 버튼 클릭 처리
		dialog.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Changes reach mUserInfo at once but go to preferences only when saveSetting
				// runs, as in the close path of processFinish.
				BaseLearnActivity.this.setRepeatMax(Integer.valueOf(txtNum.getText().toString()));
				if(clickListener!=null)
					clickListener.onClick(v);
			}
		});
		dialog.show();
	}

	/**
	 * 토스트 팝업 보기
	 * @param msg
	 */
	protected void showToast(String msg){
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	protected void setStartTutorialAnimation(boolean isShow){
		// Runs only while mIsFirstShowTutorial is set, and only for WORD or BASIC parts or a
		// scenario other than PREVIEW. Once the flag is cleared, later calls do nothing.
		if(mIsFirstShowTutorial
				&&(mPartType.equals(Part.PartType.WORD)|mPartType.equals(Part.PartType.BASIC)||!mScenarioType.equals(Scenario.ScenarioType.PREVIEW))
				){
			if(findViewById(R.id.img_tutorial_start)!=null){
				final ImageView imgTutorial = (ImageView) findViewById(R.id.img_tutorial_start);
				imgTutorial.setImageResource(mStartGuideImageResID);
				AnimationSet animationSet = new AnimationSet(true);
				Animation trans = null;
				Animation trans2 = null;
				// 좌에서 우로 나오는
				trans= new TranslateAnimation(Animation.RELATIVE_TO_PARENT,-1,Animation.RELATIVE_TO_PARENT,0,Animation.RELATIVE_TO_PARENT,0,Animation.RELATIVE_TO_PARENT,0);
				trans2 = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,0,Animation.RELATIVE_TO_PARENT,-1,Animation.RELATIVE_TO_PARENT,0,Animation.RELATIVE_TO_PARENT,0);
				if(isShow){
					// 좌측에서 보임
					imgTutorial.setVisibility(View.VISIBLE);
					trans.setDuration(600);
					animationSet.addAnimation(trans);

					// 좌측으로 나감
					trans2.setDuration(600);
					// The slide-out starts at 3600 ms, which is the 600 ms slide-in plus a 3000 ms
					// hold, so the image sits fully visible for three seconds.
					trans2.setStartOffset(3000+600);
					animationSet.addAnimation(trans2);
				}else{
					// 좌측으로 나감
					trans2.setDuration(600);
					animationSet.addAnimation(trans2);
				}
				// Fill-after keeps the image at its final, off-screen position after the set ends
				// instead of snapping back.
				animationSet.setFillAfter(true);
				findViewById(R.id.img_tutorial_start).startAnimation(animationSet);
				animationSet.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// After a shown run the flag is cleared only when the animation ends. A
						// hide request clears it at once, below.
						if(isShow && mIsFirstShowTutorial){
							mIsFirstShowTutorial = false;
						}
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				});
				if(!isShow && mIsFirstShowTutorial){
					mIsFirstShowTutorial = false;
				}
			}
		}
	}

	protected void setEndTutorialAnimation(boolean isShow){
		// Unlike the start guide, this is not limited to the first time. It shows
		// mEndGuideImageResID, which is 0 for guides that have no end image.
		if(findViewById(R.id.img_tutorial_end)!=null){
			final ImageView imgTutorial = (ImageView) findViewById(R.id.img_tutorial_end);
			if(!isShow){
				imgTutorial.setVisibility(View.GONE);
			}else{
				imgTutorial.setVisibility(View.VISIBLE);
				imgTutorial.setImageResource(mEndGuideImageResID);
				AnimationSet animationSet = new AnimationSet(true);
				Animation trans = null;
				Animation trans2 = null;
				trans= new TranslateAnimation(Animation.RELATIVE_TO_PARENT,1,Animation.RELATIVE_TO_PARENT,0,Animation.RELATIVE_TO_PARENT,0,Animation.RELATIVE_TO_PARENT,0);
				trans.setDuration(600);
				animationSet.addAnimation(trans);

				// 우측으로 나감
				trans2 = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,0,Animation.RELATIVE_TO_PARENT,1,Animation.RELATIVE_TO_PARENT,0,Animation.RELATIVE_TO_PARENT,0);
				trans2.setDuration(600);
				// The slide-out starts at 2000 ms, so after the 600 ms slide-in the image stays in
				// place for 1400 ms.
				trans2.setStartOffset(2000);
				animationSet.addAnimation(trans2);

				animationSet.setFillAfter(true);
				findViewById(R.id.img_tutorial_end).startAnimation(animationSet);
				animationSet.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				});
			}
		}
	}

	/**
	 * 학습결과 데이터 저장
	 */
	public boolean addLearnResult(LearnItem item, int contentPoint){
		// Returns true when this call completes the part and then marks the result as learned with
		// setLearnResult(1). The result object is created here, with the item's group, if
		// loadPartData has not created one yet.
		boolean ret = false;
		if(mPostResultData == null)
			mPostResultData = new PostResultData(mPart,item.getGroup(),mScenarioType);

		// With no learn items built, nothing is recorded and the call returns false.
		if(mLearnItems!=null && mLearnItems.size()>0){
			if(mPartType.equals(Part.PartType.Dialogue)){
				// In Dialogue, reaching a group of type COMPLETE finishes the part and adds no
				// points. Every other item adds its points.
				if(item.getGroupType().equals(ContentGroup.GroupType.COMPLETE)){
					ret = true;
				} else {
					mPostResultData.addPoint(contentPoint);
				}
			}else if(mPartType.equals(Part.PartType.WORD)||mPartType.equals(Part.PartType.BASIC)){
				// 포인트 적립
				mPostResultData.addPoint(contentPoint);

				// 모든 문제를 풀면 완료
				mCompleteItems.add(item.getGroup().getGroupUID());
				int percent = mCompleteItems.size()/mLearnItems.size()*100;
				if(percent==100) {
					ret = true;
				}
			}else if(mPartType.equals(Part.PartType.Reading)){
				// 독해는 진입 즉시 해당 러닝아이템 완료처리
				mCompleteItems.add(String.valueOf(item.getTxtContent().getContentIdx()));
				// Reading keys completion by content index, so repeating an item does not raise
				// the count. Example: 8 of 11 items gives 800 / 11 = 72, which passes the
				// strictly-greater-than-70 test, while 7 of 10 gives exactly 70 and does not.
				int percent = mCompleteItems.size()*100/mLearnItems.size();

				if(mScenarioType.equals(Scenario.ScenarioType.SHADOW)){
					// 섀도잉의 경우 70% 초과만
					if(percent>COMPLETE_PERCENTAGE){
						ret = true;
					}
				}else if(mScenarioType.equals(Scenario.ScenarioType.ECHO)){
					// 따라읽기의 경우 70% + 체점
					mPostResultData.addPoint(contentPoint);
					if(percent>COMPLETE_PERCENTAGE){
						ret = true;
					}
				}else if(mScenarioType.equals(Scenario.ScenarioType.READ)){
					// 읽기의 경우 체점만
					mPostResultData.addPoint(contentPoint);
					// READ completes on the first call that reaches it, however many items have
					// been read.
					ret = true;
				}
			}else if(mPartType.equals(Part.PartType.Quiz)){
				// Quiz only adds points; this method never reports a Quiz part as complete.
				mPostResultData.addPoint(contentPoint);
			}
		}
		if(ret)
			mPostResultData.setLearnResult(1);
		return ret;
	}

	public void sendResultToTutor(final Utils.Callback callback){
		if(mPostResultData!=null){
			//#. 현재 배포 아이디 셋팅
			mPostResultData.setDistributionID(TutorApp.getApplication().getDistribution().getId());
			mDataMng.sendResultToTutor(mPostResultData, new Utils.Callback() {
				@Override
				public void result(java.lang.Object data) {
					// Clearing the data means a second send finds nothing and reports null at
					// once. WORD and BASIC parts then finish with RESULT_OK, which completes the
					// close path of processFinish.
					mPostResultData = null;
					if(mPartType.equals(Part.PartType.WORD)
							||mPartType.equals(Part.PartType.BASIC)) {
						BaseLearnActivity.this.setResult(RESULT_OK);
						// 액티비티 닫기
						finish();
					}
					if(callback!=null)
						callback.result(data);
				}
			});
		} else if(callback!=null) {
			// Nothing to send: the caller still hears that the send is over.
			callback.result(null);
		}
	}
}
