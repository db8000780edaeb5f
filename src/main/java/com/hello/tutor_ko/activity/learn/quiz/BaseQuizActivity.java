/*
 * Runs a timed, paged quiz over the loaded learn items and shows a start popup, a stop popup and a
 * result popup. updateControl sizes the countdown from the item count, builds one indicator button
 * per item and a fresh QuizPagerAdapter, then shows the start popup, whose GO button calls
 * playLearn. Two handlers drive play: Timer recomputes the remaining seconds every 200 ms, and
 * mPlayHandler runs PlayRunnable, which calls playCallback to act on the current state code.
 * Pausing stores the state and a timestamp, and setState(-5) restores them. The result popup
 * counts the indicators marked correct, picks an image and a pass flag, and sends the result
 * before the exit button is wired.
 */
package com.hello.tutor_ko.activity.learn.quiz;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hello.tutor_ko.R;
import com.hello.tutor_ko.activity.BaseFragment;
import com.hello.tutor_ko.activity.learn.BaseLearnActivity;
import com.hello.tutor_ko.activity.learn.scenario.Scenario;
import com.hello.tutor_ko.activity.learn.scenario.Scenario.ScenarioType;
import com.hello.tutor_ko.audio.LearnPlayer;
import com.hello.tutor_ko.database.model.Book.BookType;
import com.hello.tutor_ko.database.model.LearnItem;
import com.hello.tutor_ko.net.protocol.tutor.model.AchieveInfo;
import com.hello.tutor_ko.net.protocol.tutor.model.BaseLocalModel;
import com.hello.tutor_ko.net.protocol.tutor.model.PostResultData.ResultResponse;
import com.hello.tutor_ko.utils.LogUtil;
import com.hello.tutor_ko.utils.Utils;
import com.hello.tutor_ko.widget.CacheFragmentStatePagerAdapter;
import com.hello.tutor_ko.widget.ImageSliderBar;
import com.hello.tutor_ko.widget.NonSwipeAbleViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class BaseQuizActivity  extends BaseLearnActivity {


	/**
	 * Holds the display state of one indicator button and is attached to its LearnItem, so the
	 * pager callbacks and the result popup read the same flags.
	 */
	public static class IndicatorItem {
		public ImageButton btnIndicator = null;
		public boolean isCorrect = false;
		public boolean isOpen = false;
		public int position = 0;
		
		/**
		 * isOpen drives enabled and isCorrect drives selected, so the drawable's state lists
		 * decide the look; the shape comes from the position within items.
		 */
		public void draw(ArrayList<LearnItem> items) {
			btnIndicator.setEnabled(isOpen);
			btnIndicator.setSelected(isCorrect);

			// The first check wins, so with a single item, position 0 gets the left cap rather
			// than the right.
			if (position == 0) {
				btnIndicator.setImageResource(R.drawable.background_indicator_left);
			} else if (position == items.size() - 1) {
				btnIndicator.setImageResource(R.drawable.background_indicator_right);
			} else {
				btnIndicator.setImageResource(R.drawable.background_indicator_body);
			}
			btnIndicator.invalidate();
		}
	}
	
	
	/**
	 * The quiz-type codes are the ScenarioType enum indices, so the "mode" intent extra must carry
	 * one of these values.
	 */
	public static final int TYPE_QUIZ_SPEECH_DEFAULT = Scenario.ScenarioType.getEnumIndex(Scenario.ScenarioType.QUIZ_SPEECH);
	public static final int TYPE_QUIZ_SEARCH_WORD = Scenario.ScenarioType.getEnumIndex(Scenario.ScenarioType.QUIZ_WORD);
	public static final int TYPE_QUIZ_SEARCH_SENTENCE = Scenario.ScenarioType.getEnumIndex(Scenario.ScenarioType.QUIZ_SENTENCE);
	
	protected static final int MAX_QUESTIONS = 10;
	/**
	 * Integer division: 100 / 10 gives 10.
	 */
	protected static final int SCORE_PER_QUESTION = 100 / MAX_QUESTIONS;

	protected static final int MAX_WORD_LENGTH = 12;
	protected static final int WORD_SENTENCE_PER_QUESTIONS = 5;
	
	protected static final float TIME_BONUS = 0.05f;
	protected static final int TIME_MOVE_ANIMATION = 300;

	/**
	 * These are Message.what codes handled by Timer; postTimer keeps at most one pending message
	 * of each code.
	 */
	protected static final int TIMER_PLAY_TIME_UPDATE = 1;
	protected static final int TIMER_PLAY_TIME_FINISH = 2;
	
	protected int mQuizType = TYPE_QUIZ_SPEECH_DEFAULT;

	protected NonSwipeAbleViewPager mPager = null;
	protected BaseFragment mPrevFragment = null;
	
	/**
	 * State saved by pauseQuiz and put back by setState(-5) on resume.
	 */
	protected int mPrevState = 0;
	/**
	 * From the "isComplete" extra; the level result popup uses it to pick between two pass images.
	 */
	protected boolean mIsPrevCompleted = false;
	
	/**
	 * Timer holds the activity only weakly, so queued timer messages do not keep it reachable.
	 */
	private Timer mTimer = new Timer(this);
	private Handler mPlayHandler = new Handler();
	private PlayRunnable mPlayProcess = new PlayRunnable();
	/**
	 * Wall-clock time when the quiz was paused; setState adds the paused span to mStartPlayTime.
	 */
	protected long mPausePlayTime = 0;

	/**
	 * Both counts are in seconds; mRemainPlayTime is recomputed from mStartPlayTime on each tick.
	 */
	protected int mMaxPlayTime = 0;
	protected int mRemainPlayTime = 0;
	protected int mSkippedCount = 0;
	
	/**
	 * Milliseconds since the epoch when play started, moved forward on each resume so paused time
	 * is not counted.
	 */
	protected long mStartPlayTime = 0;
	protected ImageSliderBar mSliderBarPlayTime = null;
	
	/**
	 * Built once and reused by showQuizStopPopup.
	 */
	Dialog mDialogStop = null;
	/**
	 * Set only when the server reply reports both success and pass; the exit button then sets
	 * result code 200.
	 */
	private boolean mIsLevelPasss = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initExtras();
		
		// QUIZ_SENTENCE is the default scenario and is overwritten for the speech and word types.
		mScenarioType = ScenarioType.QUIZ_SENTENCE;
		if (mQuizType == TYPE_QUIZ_SPEECH_DEFAULT) {
			setContentView(R.layout.activity_quiz_speech);
			
			mScenarioType = ScenarioType.QUIZ_SPEECH;
		} else if (mQuizType == TYPE_QUIZ_SEARCH_SENTENCE || mQuizType == TYPE_QUIZ_SEARCH_WORD) {
			setContentView(R.layout.activity_quiz_search);
			if (mQuizType == TYPE_QUIZ_SEARCH_WORD) {
				mScenarioType = ScenarioType.QUIZ_WORD;
			}
		}
		
		// initExtras must run first, because the layout chosen above depends on mQuizType, and
		// initControl looks up views in that layout.
		initControl();
		loadPartData();
	}

	@Override
	protected void onPause()  {
		super.onPause();
		pauseQuiz();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Coming back from a pause: setState(-5) restores the state saved in pauseQuiz()
		if (mState == -4) {
			setState(-5);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		release();
	}

	@Override
	public void onBackPressed() {
		// Pausing first stops the countdown and moves the state to -4 before processFinish runs.
		pauseQuiz();
		processFinish();
	}

	@Override
	protected void release() {
		super.release();
		
		cancelSpeech();
		// Removes any queued playCallback so it cannot run after release.
		mPlayHandler.removeCallbacks(mPlayProcess);
	}
	
	@Override
	protected void initExtras()  {
		super.initExtras();
		
		if (getIntent() != null)  {
			// When the extra is missing, the current mQuizType (speech by default) is kept.
			mQuizType = getIntent().getIntExtra("mode", mQuizType);
			mIsPrevCompleted =  getIntent().getBooleanExtra("isComplete", false);
		}
	}
	
	@Override
	protected void initControl()  {
		super.initControl();

		setActionBarTitleCenter();
		((Toolbar)mToolbar).setNavigationIcon(R.drawable.btn_close_02);
		
		getActionBarTitleView().setVisibility(View.GONE);
		// The pass button skips the current question through skipQuiz.
		findViewById(R.id.btn_pass).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)  {
				skipQuiz();
			}
		});
		
		// The pager is prepared here with no adapter; resetPagerAdapter sets one once the items
		// are loaded.
		initFragment();
		initProgressPlayTime();
		
		setState(0);
	}
	
	protected void initFragment()  {
		mPager = ((NonSwipeAbleViewPager)findViewById(R.id.pager));
		// With swiping off, pages change only through nextPage.
		mPager.setSwipeEnable(false);
		mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Only the fragment at the current item is refreshed and becomes mPrevFragment,
				// after the previous one is released; if the adapter has not created it yet,
				// nothing is swapped.
				QuizPagerAdapter pagerAdapter = (QuizPagerAdapter) mPager.getAdapter();
				for (int i = 0 ; i < pagerAdapter.getCount(); i++) {
					if (i == mPager.getCurrentItem()) {
						Fragment f = pagerAdapter.getItemAt(i);
						if (f != null) {
							((BaseFragment) f).refresh();
							resetExample();
							
							if (mPrevFragment != null) {
								mPrevFragment.release();
							}
							mPrevFragment = (BaseFragment) f;
							break;
						}
					}
				}
				// Redraws every indicator, so a question opened by skipping shows as enabled.
				updateIndicator();
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}
	
	protected void initProgressPlayTime() {

		mSliderBarPlayTime = (ImageSliderBar) findViewById(R.id.slide_time);
		mSliderBarPlayTime.setResourceIds(R.drawable.img_bomb_fire_nor, R.drawable.img_bomb_line_nor);
		// A 0–50 range is shown full until updateControl sets the real range.
		mSliderBarPlayTime.setRange(0, 50);
		mSliderBarPlayTime.setScaledValue(50);

	}

	protected void initIndicatorView()  {
		
		int count = mLearnItems.size();
		LinearLayout layoutIndicator = (LinearLayout) findViewById(R.id.layout_indicator);
		layoutIndicator.removeAllViews();
		
		for (int i = 0; i < count ; i++) {
			
			IndicatorItem indicatorItem = new IndicatorItem();
			LearnItem learnItem = mLearnItems.get(i);
			
			// Inflated with no parent, so the LayoutParams are set by hand below.
			ImageButton imgBtn = (ImageButton)getLayoutInflater().inflate(R.layout.item_quiz_indicator, null);
			imgBtn.setBackgroundResource(0);
			
			// Weight 1.0 makes every button share the row width equally.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f);
			// Only the buttons after the first get the left gap, so the row has no leading margin.
			if (i != 0) {
				lp.leftMargin = getResources().getDimensionPixelOffset(R.dimen.unit_dp_size_2);
			}
			imgBtn.setLayoutParams(lp);
			indicatorItem.btnIndicator = imgBtn;
			indicatorItem.position = i;
			indicatorItem.draw(mLearnItems);
			
			// The IndicatorItem is stored on the LearnItem, which is how playCallback and
			// showQuizResultPopup find it later.
			learnItem.setIndicatorItem(indicatorItem);
			layoutIndicator.addView(imgBtn);
		}
		
		layoutIndicator.requestLayout();
		updateIndicator();
		
	}
	
	
	@Override
	protected void updateControl() {
		super.updateControl();

		// Seconds allowed per question: 15 for word and sentence search, 10 for speech.
		int timeLimitPerQuestion = 15;
		if (mQuizType == TYPE_QUIZ_SPEECH_DEFAULT) {
			timeLimitPerQuestion = 10;
		}
		
		// For example, 10 speech items give 10 × 10 = 100 seconds in total.
		mMaxPlayTime = mLearnItems.size() * timeLimitPerQuestion;
		mRemainPlayTime = mMaxPlayTime;
		
		// The slider, indicators, pager and start popup are set up only when there is at least one
		// item.
		if (mLearnItems != null && mLearnItems.size() > 0)  {
			mSliderBarPlayTime.setRange(0, mMaxPlayTime);
			mSliderBarPlayTime.setScaledValue(mMaxPlayTime);
			onChangeProgressTimeText(true);
			
			initIndicatorView();
			
			resetPagerAdapter();
			
			showQuizStartPopup();
		}
	}
	
	protected void updateIndicator() {
		
		if (mLearnItems != null && mLearnItems.size() > 0)  {
			for (LearnItem item : mLearnItems) {
				if (item.getIndicatorItem() != null) {
					item.getIndicatorItem().draw(mLearnItems);
				}
			}
		}
		
	}
	

	protected void resetPagerAdapter() {
		QuizPagerAdapter adapter = new QuizPagerAdapter(getSupportFragmentManager());
		adapter.setData(mLearnItems);
		mPager.setAdapter(adapter);
		// Picks up the fragment for the current page, refreshes it and records it as
		// mPrevFragment; the old mPrevFragment is not released on this path.
		for (int i = 0 ; i < adapter.getCount(); i++) {
			if (i == mPager.getCurrentItem()) {
				Fragment f = adapter.getItemAt(i);
				if (f != null) {
					((BaseFragment) f).refresh();
					mPrevFragment = (BaseFragment) f;
					break;
				}
			}
		}
	}
	
	protected void updatePlayTime() {

		TextView txtTime = (TextView) findViewById(R.id.txt_time);
		txtTime.setText(String.valueOf(mRemainPlayTime));
		txtTime.invalidate();
		
		// A negative value is clamped to 0 and the finish message is queued 200 ms later;
		// postTimer drops an earlier pending finish, so repeated ticks queue at most one.
		if (mRemainPlayTime <= 0) {
			mRemainPlayTime = 0;
			postTimer(200, TIMER_PLAY_TIME_FINISH);
		}
		
		// The slider range is 0 to mMaxPlayTime seconds, so its fill tracks the remaining seconds.
		mSliderBarPlayTime.setScaledValue(mRemainPlayTime);
		mSliderBarPlayTime.invalidate();
	}
	
	protected void onChangeProgressTimeText(boolean isTimeType) {
		
		TextView txtTime = (TextView) findViewById(R.id.txt_time);
		
		int dimenID = R.dimen.font_size_08;
		
		// The countdown number uses the larger font; the time-out text uses the smaller one.
		if (isTimeType) {
			dimenID = R.dimen.font_size_20;
			txtTime.setText(String.valueOf(mRemainPlayTime));
		} else {
			txtTime.setText(getResources().getString(R.string.title_time_out));
		}
		
		// getDimension returns pixels, hence the COMPLEX_UNIT_PX unit.
		txtTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(dimenID));
	}
	
	protected void postTimer(long delayMillis, int type) {
		// Dropping pending messages of the same code keeps only one scheduled message of each
		// type.
		mTimer.removeMessages(type);

		Message msg = Message.obtain();
		msg.what = type;
		mTimer.sendMessageDelayed(msg, delayMillis);
	}
	
	protected void postPlayDelayed(long delayMillis) {
		// State -1 is set when the result popup exits; after that no play callback is queued.
		if (getState() != -1) {
			mPlayHandler.removeCallbacks(mPlayProcess);
			mPlayHandler.postDelayed(mPlayProcess, delayMillis);
		}
	}
	
	protected QuizFragment getCurrentFragment() {
		Fragment f = null;
		QuizPagerAdapter adapter = (QuizPagerAdapter) mPager.getAdapter();
		// Returns null when the adapter has not created a fragment for the current page.
		if ((f = adapter.getItemAt(mPager.getCurrentItem())) != null) {
			f = ((QuizFragment) f);
		}
		return (QuizFragment) f;
	}
	
	protected boolean nextPage()  {

		boolean result = false;
		QuizPagerAdapter adapter = (QuizPagerAdapter) mPager.getAdapter();
		final int pos = (mPager.getCurrentItem() + 1);
		
		// For example, with 10 items on page 9, pos is 10, which is not below 10, so it returns
		// false and the page stays.
		if (pos < adapter.getCount())  {
			mPager.setCurrentItem(pos);
			result = true;
		}
		return result;
	}
	
	
	/**
	 * Hook with an empty body here; it runs on each page change and before play starts.
	 */
	protected void resetExample() {
	
	}
	
	@Override
	public void playLearn() {
		// Skip count and start time reset each time play starts, including after a re-challenge.
		mSkippedCount = 0;
		mStartPlayTime = System.currentTimeMillis();
		postTimer(100, TIMER_PLAY_TIME_UPDATE);
		
		LogUtil.d(TAG, "playLearn : SPEECH_READY");
		setState(3);
		postPlayDelayed(100);
	}
	
	protected void pauseQuiz() {
		// A pause in state 2 is saved as 3, so on resume the question restarts from state 3.
		mPrevState = (mState == 2 ? 3 : mState);
		mPausePlayTime = System.currentTimeMillis();
		setState(-4);
	}

	@Override
	public void stopLearn() {
		// Clears pending speech and play callbacks before returning to state 0.
		release();
		setState(0);
	}
	
	protected void skipQuiz() {
		cancelSpeech();
		
		// State 6 makes the immediate playCallback open this question's indicator and move to the
		// next page.
		setState(6);
		postPlayDelayed(0);
		mSkippedCount++;
	}
	
	@Override
	protected void setState(int state) {
		super.setState(state);
		
		// Resume after a pause: shift the start time by the paused duration and restore the previous state
		if (mState == -5 && mPrevState > 0) {
			// For example, paused at 10,000 ms and resumed at 14,000 ms adds 4,000 ms, so elapsed
			// time skips the pause. The restored state is positive, so this block does not run
			// again; if the quiz was paused in state 0, the state stays at -5 and the timer does
			// not restart.
			mStartPlayTime += (System.currentTimeMillis() - mPausePlayTime);
			postTimer(200, TIMER_PLAY_TIME_UPDATE);
			setState(mPrevState);
			postPlayDelayed(0);
		}
	}
	
	protected void playCallback() {
		
		// After exit (state -1), a callback that was still queued does nothing.
		if (mState == -1) {
			return;
		}
		
		switch (getState()) {
		case -3:
			showQuizStopPopup(false);
			break;
		case -2:
			showQuizStopPopup(true);
			break;
		// A skip marks the indicator open but not correct, so the result popup does not count it.
		case 6:
			LearnItem item = mLearnItems.get(mPager.getCurrentItem());
			IndicatorItem indicatorItem = item.getIndicatorItem();
			indicatorItem.isOpen = true;
			
			updateIndicator();
			// Moving past the last page is impossible, so the state becomes -2 and the next
			// callback shows the finish popup.
			if (nextPage()) {
				LogUtil.d(TAG, "SPEECH_READY : playCallback nextPage");
				setState(3);
			} else {
				setState(-2);
			}
			// Runs playCallback again after 100 ms to act on the new state: -2 shows the finish
			// popup, while 3 has no case here.
			postPlayDelayed(100);
			break;
		default:
			break;
		}

	}
	
	public int getQuizType() {
		return mQuizType;
	}

	protected void showQuizStartPopup()  {
		
		// Cancelling the popup with Back finishes the activity.
		final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_99_op_70)));
		dialog.setContentView(R.layout.popup_dialog_quiz_start);
		dialog.setCancelable(true);
		
		dialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				BaseQuizActivity.this.finish();
			}
		});
		
		int guideRes = R.drawable.img_typo_quiz_01;
		int btnRes = R.drawable.btn_circle_35_01;
		// The speech type keeps the _01 images, and the word and sentence types switch to _02 and
		// _03.
		if (mQuizType == TYPE_QUIZ_SEARCH_WORD) {
			guideRes = R.drawable.img_typo_quiz_02;
			btnRes = R.drawable.btn_circle_35_02;
		} if (mQuizType == TYPE_QUIZ_SEARCH_SENTENCE) {
			guideRes = R.drawable.img_typo_quiz_03;
			btnRes = R.drawable.btn_circle_35_03;
		}
		
		((ImageView)dialog.findViewById(R.id.img_quiz_guide)).setImageResource(guideRes);
		dialog.findViewById(R.id.btn_go).setBackgroundResource(btnRes);
		
		dialog.findViewById(R.id.btn_go).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
				// playLearn is posted to the main looper, so it runs on a later pass of the loop
				// instead of inside the click handler.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						resetExample();
						playLearn();
					}
				});
			}
		});
		
		dialog.show();	
	}
	
	protected void showQuizStopPopup(final boolean isFinish) {
		
		// No popup after exit, and no second one while one is already showing.
		if (mState == -1) {
			return;
		}
		
		if (mDialogStop != null && mDialogStop.isShowing()) {
			return;
		}
		
		if (mDialogStop == null) {
			mDialogStop = new Dialog(this);
			mDialogStop.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mDialogStop.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			
			mDialogStop.setContentView(R.layout.popup_dialog_quiz_stop);
			// It cannot be cancelled, so OK is the only way on to the result popup.
			mDialogStop.setCancelable(false);
		}
		
		final Dialog dialog = mDialogStop;
		int txtImg = R.drawable.img_typo_timeout;
		int tutorImg = R.drawable.img_tutor_003;
		
		// isFinish true means all questions were done; false means time ran out, and only that
		// case plays the sound.
		if (isFinish) {
			txtImg = R.drawable.img_typo_finish;
			tutorImg = R.drawable.img_tutor_002;
		} else {
			LearnPlayer.playResource(BaseQuizActivity.this, R.raw.sound_finish, null);
		}
		
		((ImageView)dialog.findViewById(R.id.img_txt)).setImageResource(txtImg);
		((ImageView)dialog.findViewById(R.id.img_tutor)).setImageResource(tutorImg);
		
		dialog.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				showQuizResultPopup();
			}
		});
		
		dialog.show();
	}
	
	protected void showQuizResultPopup() {
		final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

		dialog.setContentView(R.layout.popup_dialog_quiz_result);
		dialog.setCancelable(false);
		
		ImageView imgTitle = (ImageView) dialog.findViewById(R.id.img_title);
		TextView txtCorrect = (TextView) dialog.findViewById(R.id.txt_correct_count);
		TextView txtCoin = (TextView) dialog.findViewById(R.id.txt_coin);
		
		// Counts only the indicators marked correct; skipped or unanswered questions count as
		// wrong.
		int correctCount = 0;
		for(LearnItem item : mLearnItems) {
			if (item.getIndicatorItem().isCorrect) {
				correctCount++;
			}
		}
		
		txtCorrect.setText(String.valueOf(correctCount) + "개");
		
		int resultImageID = R.drawable.img_tutor_q_excellent;
		boolean isSuccess = false;

		// Grading for default books: 8 or more is excellent, 7 good, 5–6 average, 1–4 fair and 0
		// poor.
		if (BookType.DEFAULT.equals(BookType.getEnum(mBookType))) {
			
			if (8 > correctCount && correctCount >= 7) {
				resultImageID = R.drawable.img_tutor_q_good;
			} else if (7 > correctCount && correctCount >= 5) {
				resultImageID = R.drawable.img_tutor_q_average;
			} else if (5 > correctCount && correctCount >= 1) {
				resultImageID = R.drawable.img_tutor_q_fair;
			} else if (1 > correctCount) {
				resultImageID = R.drawable.img_tutor_q_poor;
			}
			
			// The pass threshold comes from the stored AchieveInfo, using the field for this quiz
			// type.
			AchieveInfo achieve = BaseLocalModel.getAchieveFromSerialize();
			
			int minAchieve = 0;
			if (mQuizType == ScenarioType.QUIZ_SPEECH.getIndex()) {
				minAchieve = achieve.getSpeak();
			} else if (mQuizType == ScenarioType.QUIZ_WORD.getIndex()) {
				minAchieve = achieve.getWord();
			} else if (mQuizType == ScenarioType.QUIZ_SENTENCE.getIndex()) {
				minAchieve = achieve.getSentence();
			}
			
			// For example, a threshold of 6 with 7 correct passes and shows the "good" image; for
			// book types other than DEFAULT and LEVEL, isSuccess stays false.
			if (minAchieve <= correctCount) {
				isSuccess = true;
			}
		} else if (BookType.LEVEL.equals(BookType.getEnum(mBookType))) {
			
			// Level books use their own thresholds and show level images instead of grades.
			AchieveInfo achieve = BaseLocalModel.getAchieveFromSerialize();
			
			int minAchieve = 0;
			if (mQuizType == ScenarioType.QUIZ_SPEECH.getIndex()) {
				minAchieve = achieve.getLvspeak();
			} else if (mQuizType == ScenarioType.QUIZ_WORD.getIndex()) {
				minAchieve = achieve.getLvword();
			} else if (mQuizType == ScenarioType.QUIZ_SENTENCE.getIndex()) {
				minAchieve = achieve.getLvsentence();
			}
						
			// When passed, the image depends on whether the level was already completed before
			// this run.
			if (minAchieve > correctCount) {
				resultImageID = R.drawable.img_tutor_q_level_01;
			} else {
				isSuccess = true;
				if (mIsPrevCompleted) {
					resultImageID = R.drawable.img_tutor_q_level_02;
				} else {
					resultImageID = R.drawable.img_tutor_q_level_03;
				}
			} 
		}
		
		imgTitle.setImageResource(resultImageID);
		// Re-challenge reloads the items for the same part.
		dialog.findViewById(R.id.btn_re_challenge).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				loadPartData();
			}
		});
		
		int obtainedCoin = 0;
		// With no result data, the coin shown is 0 and the totals are left unchanged.
		if (mPostResultData != null) {
			mPostResultData.setLearnResult(isSuccess ? 1 : 0);
			mObtainedPoint += mPostResultData.getPoint();
			obtainedCoin = mPostResultData.getAccuracyCoin() + mPostResultData.getLearnCoin(); 
			mObtainedCoin += obtainedCoin;
		}

		txtCoin.setText(String.valueOf(obtainedCoin));
		
		// Until this callback returns, the exit button has no click listener.
		sendResultToTutor(new Utils.Callback() {
			@Override
			public void result(Object data) {
				if (data != null && data instanceof ResultResponse) {
					ResultResponse result = (ResultResponse) data;
					if (result.isSuccess && result.isPass) {
						mIsLevelPasss = true;
					}
				}

				// The exit button is wired once the send is done, whether or not it succeeded.
				dialog.findViewById(R.id.btn_exit).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// State -1 stops any further play callbacks and popups.
						setState(-1);

						if (BaseQuizActivity.this.mIsLevelPasss) {
							BaseQuizActivity.this.setResult(200);
						}
						BaseQuizActivity.this.finish();

					}
				});
			}
		});
		dialog.show();
	}
	
	public static class QuizPagerAdapter extends CacheFragmentStatePagerAdapter {
		
		/**
		 * Holds a reference to the caller's list; getCount and createItem read it directly.
		 */
		private ArrayList<LearnItem> mSelectedItems = null; 
		
		public QuizPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		public void setData(ArrayList<LearnItem> selectedItems)  {
			mSelectedItems = selectedItems;
			notifyDataSetChanged();
		}
		
		@Override
		protected Fragment createItem(int position) {
			// Each fragment gets its position and the total count; it receives no item object.
			return QuizFragment.createFragment(position, mSelectedItems != null ? mSelectedItems.size() : 0);
		}

		@Override
		public int getCount() {
			return mSelectedItems == null ? 0 : mSelectedItems.size();
		}
	}
	
	// Counts down the remaining play time and stops the quiz when it runs out
	static class Timer extends Handler {
		
		/**
		 * A weak reference lets the activity be reclaimed while messages are still queued.
		 */
		WeakReference<BaseQuizActivity> parent = null; 
		
		public Timer(BaseQuizActivity parent) {
			this.parent = new WeakReference<BaseQuizActivity>(parent);
		}
		
		@Override
		public void handleMessage(Message m) {
			
			BaseQuizActivity theParent = parent.get();
			switch (m.what) {
			case TIMER_PLAY_TIME_UPDATE:
				// The long division already drops the fraction before Math.round. For example, max
				// 100 s with 12,700 ms elapsed gives 12, so 88 remain.
				theParent.mRemainPlayTime = (theParent.mMaxPlayTime - Math.round((System.currentTimeMillis() - theParent.mStartPlayTime) / 1000));
				theParent.updatePlayTime();
				
				if (theParent.mRemainPlayTime > 0) {
					// Ticks continue only while the state is not negative, so pause (-4) and exit
					// (-1) stop them; setState(-5) restarts them.
					if (theParent.mState >= 0 && theParent.mState != -4) {
						theParent.postTimer(200, TIMER_PLAY_TIME_UPDATE);
					}
				}
				break;
			// Shows the time-out text, sets state -3 and runs playCallback at once, which opens
			// the time-out popup.
			case TIMER_PLAY_TIME_FINISH:
				theParent.onChangeProgressTimeText(false);
				theParent.setState(-3);
				theParent.postPlayDelayed(0);
				break;
			}
		}
		
	}
	
	protected class PlayRunnable implements Runnable {

		@Override
		public void run() {
			// Runs playCallback on the main thread each time postPlayDelayed fires.
			playCallback();
		}
		
	}
	
}
