/*
 * Base class for a learning scenario: it holds the items being studied, a current index and a step
 * from READY to COMPLETE, and reports progress to a ScenarioListener through the MSG_ codes.
 * Subclasses implement startScenario, nextScenario, addAnswer, scenarioCallback and timerCallback.
 * They pace themselves with postScenarioDelayed and postTimerDelayed, each of which drops a
 * pending run of its own kind before posting. On completion, dialogue ACTUAL and reading READ runs
 * with voice sending on first obtain a phone number if needed, then merge the item audio off the
 * main thread and send it to chat before reporting MSG_COMPLETE; other runs report it at once.
 */
package com.hello.tutor_ko.activity.learn.scenario;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.hello.tutor_ko.R;
import com.hello.tutor_ko.activity.learn.BaseLearnActivity;
import com.hello.tutor_ko.activity.learn.BaseScenarioAdapter;
import com.hello.tutor_ko.activity.learn.reading.ReadingLearnActivity;
import com.hello.tutor_ko.application.TutorApp;
import com.hello.tutor_ko.audio.DTTSManager;
import com.hello.tutor_ko.audio.LearnPlayer;
import com.hello.tutor_ko.audio.MergeWaveFile;
import com.hello.tutor_ko.database.DataManager;
import com.hello.tutor_ko.database.model.Content;
import com.hello.tutor_ko.database.model.ContentGroup;
import com.hello.tutor_ko.database.model.LearnItem;
import com.hello.tutor_ko.database.model.Part;
import com.hello.tutor_ko.file.FileCache;
import com.hello.tutor_ko.net.protocol.tutor.model.UserInfo;
import com.hello.tutor_ko.utils.InputUtil;
import com.hello.tutor_ko.utils.LanguageManager;
import com.hello.tutor_ko.utils.LogUtil;
import com.hello.tutor_ko.utils.PopupUtil;
import com.hello.tutor_ko.utils.Preferences;
import com.hello.tutor_ko.utils.TimeUtil;
import com.hello.tutor_ko.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Scenario 진행을 위한 Class
 */
public abstract class Scenario {

	private static final String TAG = "Scenario";

	public final static int MSG_COMPLETE = 0;
	public final static int MSG_AUTO_PLAY_SHOW = 100;
	public final static int MSG_AUTO_PLAY_HIDE = 101;
	public final static int MSG_RECORD_START = 200;
	public final static int MSG_RECORD_STOP = 201;
	public final static int MSG_FOCUS_POSITION = 300;

	/**
	 * Each constant carries a case-insensitive string key, a display title and a numeric index.
	 * Titles from ECHO onward are read from app string resources when the enum class is first
	 * initialised, so the application object must already exist by then, and those titles stay
	 * fixed afterwards.
	 */
	public enum ScenarioType implements Serializable {
		PREVIEW("Preview", "Preview", 0),
		EXERCISE("Exercise", "Exercise", 1),
		ACTUAL("Actual", "Actual", 2),
		ECHO("Echoing", TutorApp.getApplication().getString(R.string.title_echoing), 3),
		SHADOW("Shadowing", TutorApp.getApplication().getString(R.string.title_shadowing), 4),
		READ("Reading", TutorApp.getApplication().getString(R.string.title_read), 5),
		QUIZ_SPEECH("speak", TutorApp.getApplication().getString(R.string.title_quiz_speech), 6),
		QUIZ_WORD("word", TutorApp.getApplication().getString(R.string.title_quiz_word), 7),
		QUIZ_SENTENCE("sentence", TutorApp.getApplication().getString(R.string.title_quiz_sentence), 8),
		UNKNOWN("unknown", "unknown", 9);



		private final String value;
		private final String title;
		private final int index;

		ScenarioType(String text, String title, int index) {
			this.value = text;
			this.title = title;
			this.index = index;
		}

		@Override
		public String toString() {
			return this.value;
		}
		public String getTitle() {
			return this.title;
		}

		public int getIndex() {
			return this.index;
		}

		/**
		 * Matches the string key ignoring case, so "SPEAK" gives QUIZ_SPEECH; a null or unmatched
		 * string gives UNKNOWN.
		 */
		public static ScenarioType getEnum(String value) {
			if(value != null) {
				for (ScenarioType v : values())
					if (v.toString().equalsIgnoreCase(value)) return v;
				return UNKNOWN;
			} else return UNKNOWN;
		}

		/**
		 * Indices are declared as 0 to 9 in declaration order, so every in-range value finds its
		 * constant: 5 gives READ, while -1 or 10 fail the range check and give UNKNOWN.
		 */
		public static ScenarioType getEnum(int index) {
			if(index >= 0 && index < ScenarioType.values().length) {
				ScenarioType[] array = ScenarioType.values().clone();
				for (int i = 0; i < array.length; i++) {
					if (array[i].index == index) return array[i];
				}
				return UNKNOWN;
			} else return UNKNOWN;
		}

		/**
		 * Returns the array position, which equals both the ordinal and the declared index; -1
		 * only when no constant matches.
		 */
		public static int getEnumIndex(ScenarioType type) {
			ScenarioType[] array = ScenarioType.values().clone();
			for(int i=0; i < array.length; i++){
				if(array[i].equals(type)) return i;
			}
			return -1;
		}

		/**
		 * Overloads rather than overrides equals(Object), comparing string keys ignoring case;
		 * calls with a ScenarioType argument pick this one, while collections still use the
		 * identity equals of Enum. contains below does the same comparison.
		 */
		public boolean equals(ScenarioType value){
			return this.value.equalsIgnoreCase(value.toString());
		}

		public boolean contains(ScenarioType value){
			return this.value.equalsIgnoreCase(value.toString());
		}

	}

	protected ScenarioListener mCallbackListener = null;

	public interface ScenarioListener {
		void result(Object res);

		void setMessage(int what, Object obj);
	}

	protected BaseLearnActivity mParentActivity;
	protected ScenarioType mScenarioType = ScenarioType.EXERCISE;
	protected BaseScenarioAdapter mAdapter = null;
	protected Part mPart;

	protected ArrayList<LearnItem> mScenarioItems = null;
	protected ArrayList<LearnItem> mScenarioAutoItems = new ArrayList<>();
	/**
	 * Step values are instance fields, not static constants; mStep always holds one of them when
	 * set by this class.
	 */
	protected int READY = 0, SCENARIO = 1, EXERCISE = 2, USER_SPEECH = 3, SPEECH_RESULT = 4,
			USER_RETRY = 5, COMPLETE = 6;
	protected int mStep = READY;
	protected int mIndex = 0;
	protected int mPartStartIndex = 0;
	protected int mPartLastIndex = 0;
	protected int mUserSpeakerIdx = 0;
	/**
	 * Set only by setSpeakerDirection below.
	 */
	protected boolean mIsDefaultDirection = false;
	protected boolean mIsPossibleInput = false;
	protected boolean mIsPossibleVoice = false;
	protected boolean mIsEnabled = false;
	protected boolean mIsAutoPlay = false;
	protected boolean mIsSendVoice = true;

	protected String mSourceLang, mTransLang;

	public Scenario() {}

	public Scenario(BaseLearnActivity parentActivity, BaseScenarioAdapter adapter, Part part, ScenarioType type) {
		mParentActivity = parentActivity;
		mAdapter = adapter;
		mScenarioType = type;
		mPart = part;
		// The popup handler and mIsEnabled are set only here, so an instance built with the
		// no-argument constructor has a null hPopupTimer and removePopupCallbacks would fail on
		// it.
		hPopupTimer = new PopUpTimer(this);
		mIsEnabled = true;

		Preferences pref = new Preferences();
		// Defaults apply when the preference is absent: translation Korean, source English.
		mTransLang = pref.get("translateLanguage", LanguageManager.Language.KOR.toString());
		mSourceLang = pref.get("sourceLanguage", LanguageManager.Language.ENG.toString());
	}

	public abstract void startScenario(ArrayList<LearnItem> items);
	public abstract void nextScenario();
	public void partScenario(int selIdx) {}
	public void nextScenarioAt(ArrayList<LearnItem> items, int selIdx) {}
	public void skipScenario() {}
	public abstract void addAnswer(LearnItem item);


	public LearnItem getCurrentItem() {
		// Returns null when no items are set or the index is outside the list, for example once
		// mIndex has moved past the last item.
		if (mScenarioItems != null && mIndex >= 0 && mIndex < mScenarioItems.size()) return mScenarioItems.get(mIndex);
		else return null;
	}
	public void setScenarioItems(ArrayList<LearnItem> items){
		mScenarioItems = items;
	}
	public ArrayList<LearnItem> getScenarioAutoItems() { return mScenarioAutoItems; }
	public void setScenarioAutoItems(ArrayList<LearnItem> items) {
		mScenarioAutoItems = items;
	}

	public void setScenarioType(ScenarioType learnType) {
		mScenarioType = learnType;
	}
	public ScenarioType getScenarioType() { return mScenarioType; }


	public void setStep(int i) {
		mStep = i;
	}

	public int getStep() {
		return mStep;
	}

	public void setIndex(int i) {
		mIndex = i;
	}

	public int getIndex() {
		return mIndex;
	}

	public void setUserSpeakerIdx(int idx) { mUserSpeakerIdx = idx; }
	public int getUserSpeakerIdx() { return mUserSpeakerIdx; }

	/**
	 * With no parent activity, recorded-voice playback is treated as on.
	 */
	public boolean isVoicePlay() {
		if (mParentActivity == null) return true;
		else return mParentActivity.isPlayRecordVoice();
	}

	public String getSourceLang(){
		return mSourceLang;
	}

	public void setSourceLang(String sourceLang){
		mSourceLang = sourceLang;
	}

	public String getTransLang(){
		return mTransLang;
	}

	public void setTransLang(String transLang){
		mTransLang = transLang;
	}

	/**
	 * Needs mScenarioItems to be non-null; with zero or one item the flag keeps its old value. It
	 * becomes true when the first two items share a speaker index.
	 */
	protected void setSpeakerDirection(){
		if(mScenarioItems.size() <= 1) return;
		LearnItem item1 = mScenarioItems.get(0);
		LearnItem item2 = mScenarioItems.get(1);
		mIsDefaultDirection = (item1.getSpeakerIdx() == item2.getSpeakerIdx());
	}

	public void setPossibleInput(boolean input) {
		mIsPossibleInput = input;
	}

	public boolean isPossibleInput() {
		return mIsPossibleInput;
	}

	public void setPossibleVoice(boolean voice) { mIsPossibleVoice = voice; }
	public boolean isPossibleVoice() { return mIsPossibleVoice; }

	public void setEnabled(boolean enabled){ mIsEnabled = enabled; }
	public boolean isEnabled() {
		return mIsEnabled;
	}

	/**
	 * Builds a GUIDE group with one text content taken from getFirstGuide, which is empty unless a
	 * subclass overrides it.
	 */
	protected LearnItem makeGuideLearnItem() {
		ContentGroup contentGroup = new ContentGroup();
		contentGroup.setGroupType(ContentGroup.GroupType.GUIDE.toString());
		ArrayList<Content> contents = new ArrayList<>();
		Content content = new Content();
		content.setContentType(Content.ContentType.Text);
		content.setSourceContent(getFirstGuide());
		contents.add(content);
		contentGroup.setContents(contents);
		LearnItem learnItem = new LearnItem(contentGroup);
		return learnItem;
	}

	/**
	 * A COMPLETE group with no contents; completeScenario adds it as a result for dialogue parts.
	 */
	protected LearnItem makeComplete() {
		ContentGroup contentGroup = new ContentGroup();
		contentGroup.setGroupType(ContentGroup.GroupType.COMPLETE.toString());
		LearnItem learnItem = new LearnItem(contentGroup);
		return learnItem;
	}

	/**
	 * If several image contents exist, the last one wins. The new USER group holds that same
	 * Content object rather than a copy, and null is returned when there is no image or no
	 * contents.
	 */
	protected LearnItem copyImageLearnItem(LearnItem learnItem) {
		LearnItem item = null;

		if (learnItem != null && learnItem.getContents() != null && learnItem.getContents().size() != 0) {
			Content contentImage = null;
			for (Content content : learnItem.getContents()) {
				if (content.getContentType().equals(Content.ContentType.Image))
					contentImage = content;
			}

			if (contentImage != null) {
				ContentGroup contentGroup = new ContentGroup();
				contentGroup.setGroupType(ContentGroup.GroupType.USER.toString());
				ArrayList<Content> contents = new ArrayList<Content>();
				contents.add(contentImage);
				contentGroup.setContents(contents);
				item = new LearnItem(contentGroup);
			}
		}

		return item;
	}

	/**
	 * The list is new but its Content objects are shared with the source item; sequence, group UID
	 * and speaker index are carried over, so the source item must have a non-null group.
	 */
	protected LearnItem copyLearnItemToUser(LearnItem learnItem) {
		LearnItem item = null;

		if(learnItem != null && learnItem.getContents() != null && learnItem.getContents().size() != 0) {
			ContentGroup contentGroup = new ContentGroup();
			ArrayList<Content> contents = new ArrayList<>();
			for(Content content : learnItem.getContents()) {
				contents.add(content);
			}

			contentGroup.setGroupType(ContentGroup.GroupType.USER.toString());
			contentGroup.setContents(contents);
			contentGroup.setSequence(learnItem.getSequence());
			contentGroup.setGroupUID(learnItem.getGroup().getGroupUID());
			item = new LearnItem(contentGroup);
			item.setSpeakerIdx(learnItem.getSpeakerIdx());
		}

		return item;
	}


	public boolean isRecording(){
		return true;
	}

	/**
	 * A single instance is reused for every post so that removeCallbacks can find and cancel the
	 * pending run.
	 */
	protected class ScenarioRunnable implements Runnable {
		@Override
		public void run() {
			scenarioCallback();
		}
	}

	public abstract void scenarioCallback();
	private Handler scenarioHandler = new Handler();
	private ScenarioRunnable scenarioProcess = new ScenarioRunnable();

	protected class TimerRunnable implements Runnable {
		@Override
		public void run() {
			// The type is read when the runnable fires, so it is whatever the most recent
			// postTimerDelayed stored.
			timerCallback(timerType);
		}
	}

	public abstract void timerCallback(int type);
	private Handler timerHandler = new Handler();
	private TimerRunnable timerProcess = new TimerRunnable();

	protected int TIMER_USER_INPUT = 0;
	int timerType = 0;

	private static final int TIMER_HIDE = 1;
	private PopUpTimer hPopupTimer = null;

	/**
	 * Holds the scenario only through a WeakReference so queued messages do not pin it; TIMER_HIDE
	 * currently triggers no action.
	 */
	static class PopUpTimer extends Handler {
		WeakReference<Scenario> parent = null;

		public PopUpTimer(Scenario parent) {
			this.parent = new WeakReference<>(parent);
		}

		@Override
		public void handleMessage(Message msg) {
			Scenario theParent = parent.get();
			// Messages arriving while the scenario is disabled are dropped.
			if(theParent.isEnabled() == false) return;

			int what = msg.what;
			switch (what) {
				case TIMER_HIDE:

					break;
			}
		}
	}


	/**
	 * Removing first keeps at most one run pending: posting with 500 ms and then 1000 ms leaves
	 * only the 1000 ms run.
	 */
	public void postScenarioDelayed(long delayMillis) {
		scenarioHandler.removeCallbacks(scenarioProcess);
		scenarioHandler.postDelayed(scenarioProcess, delayMillis);
	}

	/**
	 * The type is stored before posting, and any earlier pending timer is cancelled, so only the
	 * latest type is delivered.
	 */
	public void postTimerDelayed(long delayMillis, int type) {
		timerType = type;
		timerHandler.removeCallbacks(timerProcess);
		timerHandler.postDelayed(timerProcess, delayMillis);
	}

	public void removeScenarioCallbacks(){
		scenarioHandler.removeCallbacks(scenarioProcess);
	}

	public void removeTimerCallbacks(){
		timerHandler.removeCallbacks(timerProcess);
	}
	public void removePopupCallbacks(){
		hPopupTimer.removeCallbacksAndMessages(null);
	}

	/**
	 * The three removals are independent, so their order does not matter.
	 */
	public void removeAllCallbacks(){
		removeTimerCallbacks();
		removeScenarioCallbacks();
		removePopupCallbacks();
	}

	public void playAudio(LearnItem learnItem, Utils.Callback callback) {
		// Plays the item's audio through LearnPlayer and passes the callback through unchanged.
		LearnPlayer.playVoice(mParentActivity, learnItem.getAudioUI(), callback);
	}

	public void stopVoice() {
		LearnPlayer.stopVoice();
	}

	public String getFirstGuide(){
		return "";
	}

	public boolean isAutoPlay(){
		return mIsAutoPlay;
	}
	/**
	 * Turning auto play on asks the listener to hide the auto play control; stopAutoPlay shows it
	 * again.
	 */
	public void startAutoPlay(){
		mIsAutoPlay = true;
		if(mCallbackListener != null) mCallbackListener.setMessage(MSG_AUTO_PLAY_HIDE, null);
	}

	public void stopAutoPlay(){
		mIsAutoPlay = false;
		if(mCallbackListener != null) mCallbackListener.setMessage(MSG_AUTO_PLAY_SHOW, null);
	}

	protected void nextAutoPlay(int currentStep) {

	}

	public boolean isSendVoice(){ return mIsSendVoice; }
	public void setIsSendVoice(boolean send) { mIsSendVoice = send; }

	protected void completeScenario(){
		// Because && binds tighter than ||, this matches Dialogue with ACTUAL, or Reading with
		// READ. In these two cases, when voice sending is on, MSG_COMPLETE and the COMPLETE step
		// are set by sendVoiceFileToChat's callbacks, not here.
		if((mPart.getPartType().equals(Part.PartType.Dialogue) && mScenarioType.equals(ScenarioType.ACTUAL) ||
				mPart.getPartType().equals(Part.PartType.Reading) && mScenarioType.equals(ScenarioType.READ)) && mIsSendVoice) {
			sendVoiceFileToChat();
		} else {
			if(mCallbackListener != null) mCallbackListener.setMessage(MSG_COMPLETE, null);
			mStep = COMPLETE;
		}

		// Dialogue parts record the completion item right away, even while an asynchronous send is
		// still running.
		if (mPart.getPartType().equals(Part.PartType.Dialogue)) {
			LearnItem learnItem = makeComplete();
			mParentActivity.addLearnResult(learnItem, 1);
		}
	}

	boolean isFirstSend = true;
	private void sendVoiceFileToChat(){
		UserInfo info = TutorApp.getApplication().getUserInfo();
		if(info != null) {
			String parentTel = info.getParentTel();
			if(parentTel != null) parentTel = InputUtil.getOnlyDigits(parentTel);
			// The number is reduced to digits first, so a value with no digits counts as missing.
			// A true popup result retries the whole send; a false one ends it as a failed send does.
			if(parentTel == null || parentTel.length() == 0){
				mParentActivity.showInputPhoneNumberPopUp(new Utils.Callback() {
					@Override
					public void result(Object res) {
						if((boolean)res) {
							isFirstSend = false;
							sendVoiceFileToChat();
						} else {
							if(mCallbackListener != null) mCallbackListener.setMessage(MSG_COMPLETE, null);
							mStep = COMPLETE;
						}
					}
				});
			} else {
				// The progress popup stays up for at least about two seconds after this point.
				final Dialog popup = PopupUtil.showProgressPopup(mParentActivity, mParentActivity.getString(R.string.guide_result_send));
				final long start = System.currentTimeMillis();
				new AsyncTask<Void, Void, String>(){
					@Override
					protected String doInBackground(Void... params) {
						// Merging and TTS file work run on a background thread; onPostExecute runs
						// back on the main thread, where the Handlers below are created.
						return mergeWaveFile();
					}

					@Override
					protected void onPostExecute(final String fileName) {
						if(fileName != null) {
							// The success callback ignores res, so completion is reported whatever
							// the send returns.
							DataManager.sendLearnVoiceToChat(fileName, "", new Utils.Callback() {
								@Override
								public void result(Object res) {
									LogUtil.d(TAG, "Send Result Success : " + fileName);
									if(mCallbackListener != null) mCallbackListener.setMessage(MSG_COMPLETE, null);
									mStep = COMPLETE;

									// Delay is 2000 ms minus the elapsed time: 700 ms elapsed
									// closes the popup 1300 ms later, and 2500 ms elapsed clamps
									// to 0.
									long delay = 2000 - (System.currentTimeMillis() - start);
                                    if(delay < 0) delay = 0;

									Handler handler = new Handler();
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											popup.cancel();
										}
									}, delay);
								}
							});
						} else {
							// A null file name means there was nothing to merge or the merge
							// failed; the step still ends as COMPLETE with the same popup timing.
							LogUtil.d(TAG, "Send Result Failed");
							if(mCallbackListener != null) mCallbackListener.setMessage(MSG_COMPLETE, null);
							mStep = COMPLETE;

							long delay = 2000 - (System.currentTimeMillis() - start);
                            if(delay < 0) delay = 0;

							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									popup.cancel();
								}
							}, delay);
						}
					}
				}.execute();
			}
		} else {
			// Without user info, the scenario completes without sending.
			if(mCallbackListener != null) mCallbackListener.setMessage(MSG_COMPLETE, null);
			mStep = COMPLETE;
		}
	}

	public String mergeWaveFile(){
		String outputFile = null;
		if(mScenarioType.equals(ScenarioType.READ)){
			// The READ branch assumes the parent is a ReadingLearnActivity, and the cast throws
			// otherwise.
			ReadingLearnActivity activity = (ReadingLearnActivity)mParentActivity;
			outputFile = activity.getVoiceFile("");
		} else if(mScenarioAutoItems != null && mScenarioAutoItems.size() != 0){
			// A single item is returned without merging: TTS of the translated text for EXAMPLE,
			// or the recording path for USER, and null for any other group type.
			if(mScenarioAutoItems.size() == 1){
				LearnItem learnItem = mScenarioAutoItems.get(0);
				if(learnItem.getGroupType().equals(ContentGroup.GroupType.EXAMPLE)) {
					outputFile = DTTSManager.getTTSFile(mParentActivity, learnItem.getTxtContent().getTranslateContent(),
							LanguageManager.Language.getEnum(mTransLang), learnItem.getTxtContent().getSpeakerType());
				} else if(learnItem.getGroupType().equals(ContentGroup.GroupType.USER)) {
					outputFile = learnItem.getAudioUI().getPlayUri();
				}
			} else {
				LogUtil.d(TAG, "File Merge Start");
				MergeWaveFile waveFile = new MergeWaveFile();
				// The output name comes from the current local time. Any existing file with that
				// name is deleted and an empty one is created, so a length of zero means nothing
				// has been written yet.
				outputFile = FileCache.makeCombineWaveFile(mParentActivity, TimeUtil.LocalTimeToDefaultFormat());
				File oFile = new File(outputFile);

				if(oFile.exists()) oFile.delete();
				try {
					oFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}

				for(int i=0; i < mScenarioAutoItems.size(); i++) {
					LearnItem learnItem = mScenarioAutoItems.get(i);
					String strFileName = null;
					if(learnItem.getGroupType().equals(ContentGroup.GroupType.EXAMPLE)){
						Content content = learnItem.getTxtContent();
						strFileName = DTTSManager.getTTSFile(mParentActivity, content.getTranslateContent(),
								LanguageManager.Language.getEnum(mTransLang), content.getSpeakerType());
					} else if(learnItem.getGroupType().equals(ContentGroup.GroupType.USER)){
						strFileName = learnItem.getAudioUI().getPlayUri();
					}

					// Items without audio are skipped; if all are skipped, the path of the empty
					// output file is still returned.
					if(strFileName == null || strFileName.length() == 0) continue;
					LogUtil.d(TAG, "merge file : " + strFileName);

					// The first usable file is copied as is, and each later one is combined onto
					// the output in place. An IOException while combining stops the loop and
					// returns null.
					if(oFile.length() == 0) FileCache.copyFileToFile(new File(strFileName), new File(outputFile));
					else {
						try {
							waveFile.processCombineWaveFile(mParentActivity, outputFile, strFileName, outputFile);
						} catch (IOException e) {
							e.printStackTrace();
							outputFile = null;
							break;
						}
					}
				}
			}
		}

		// Null when there are no auto items, or when combining failed.
		return outputFile;
	}

}
