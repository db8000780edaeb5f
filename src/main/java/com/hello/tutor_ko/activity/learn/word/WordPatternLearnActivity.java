/*
 * Runs a word or pattern lesson as a pager with one fragment per learn item, plus a slide-in strip
 * of numbered thumbnails for jumping between items. Pressing play starts a loop that speaks each
 * item, records and scores the learner's speech, replays the recording and plays a result sound.
 * The loop is a state machine. Each step calls setState with a number and schedules the shared
 * PlayRunnable through postPlayDelayed, and playCallback then picks the next step from the state.
 * The play button's selected flag doubles as the playing flag, so playTTS and startSpeech do
 * nothing once it is cleared. Both the pager and the strip read the mLearnItems list that
 * updateControl builds.
 */
package com.hello.tutor_ko.activity.learn.word;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.hello.tutor_ko.R;
import com.hello.tutor_ko.activity.BaseFragment;
import com.hello.tutor_ko.activity.learn.BaseLearnActivity;
import com.hello.tutor_ko.activity.learn.PopupTip;
import com.hello.tutor_ko.activity.learn.scenario.Scenario;
import com.hello.tutor_ko.audio.LearnPlayer;
import com.hello.tutor_ko.audio.RecognizeData;
import com.hello.tutor_ko.audio.etri.EtriRecognizerWrapper;
import com.hello.tutor_ko.database.model.Content;
import com.hello.tutor_ko.database.model.LearnItem;
import com.hello.tutor_ko.database.model.Part;
import com.hello.tutor_ko.file.FileCache;
import com.hello.tutor_ko.file.cache.ImageCacheManager;
import com.hello.tutor_ko.utils.LogUtil;
import com.hello.tutor_ko.utils.Utils;
import com.hello.tutor_ko.widget.CacheFragmentStatePagerAdapter;
import com.hello.tutor_ko.widget.HorizontalListView;
import com.hello.tutor_ko.widget.NonSwipeAbleViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * State numbers used by setState: 0 ready, 1 speaking TTS, 2 recognizer ready, 3 about to record,
 * 4 replaying the recording, 5 result sound finished, 6 page advanced during auto play, 7 page
 * change started from the preview strip; -1 blocks postPlayDelayed.
 */
public class WordPatternLearnActivity extends BaseLearnActivity {


    /**
     * Message.what value that the Timer handler treats as a request to hide the preview strip.
     */
    private static final int	TIMER_PREVIEW_HIDE				= 1;
    /**
     * 3 * 1000 = 3000 ms of idle time before the preview strip hides itself.
     */
    private static final long	PREVIEW_SHOWING_TIMEOUT			= 3 * 1000;



    private NonSwipeAbleViewPager mPager = null;
    /**
     * Fragment of the page last selected; its release runs when onPageSelected finds the next
     * page's fragment, so each page change releases the page left behind.
     */
    private BaseFragment 		  mPrevFragment = null;
    private TextView		      mTxtAnswer;
    private ImageView			  mImgResult;
    private HorizontalListView	  mListPreview;

    private PreviewAdapter 		  mPreviewAdapter;
    private ProgressBar 		  mSpeechMeterLeft;
    private ProgressBar 		  mSpeechMeterRight;

    /**
     * Passes already started on the current item; playLearn increments it before each pass and
     * resets it to 0 once it reaches mRepeatMax.
     */
    private int 				  mRepeatCount = 0;
    /**
     * The Timer keeps only a weak reference to this activity.
     */
    private Timer 		          mTimer = new Timer(this);

    /**
     * One handler and one reused runnable, so removeCallbacks(mPlayProcess) in postPlayDelayed and
     * release cancels whatever play step is pending.
     */
    private Handler 	          mPlayHandler = new Handler();
    private PlayRunnable          mPlayProcess = new PlayRunnable();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_pattern);

        initExtras();
        initRecognizerUI();
        initControl();
        loadPartData();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // release runs after the base teardown; it cancels speech recognition and drops any
        // pending play step, so no delayed step runs against the destroyed screen.
        release();
    }

    @Override
    public void onBackPressed() {
        // Back goes through processFinish instead of the default finish.
        processFinish();
    }


    @Override
    protected void initControl() {
        super.initControl();

        setActionBarTitleCenter();
        ((Toolbar)mToolbar).setNavigationIcon(R.drawable.btn_back);

        initFragment();
        initPreviewLayout();

        // The scenario type is fixed to PREVIEW for this screen.
        mScenarioType = Scenario.ScenarioType.PREVIEW;


        findViewById(R.id.btn_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored in state 7, while a page change started from the preview strip
                // is still scrolling.
                if(mState == 7) return;

                // The selected flag is toggled before playLearn because playTTS and startSpeech
                // read it through isPlaying.
                v.setSelected(!v.isSelected());

                if(v.isSelected()) {
                    playLearn();
                    setStartTutorialAnimation(false);
                }
                else {
                    stopLearn();
                }
            }
        });


        findViewById(R.id.btn_preview).setSelected(false);
        findViewById(R.id.btn_preview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The preview and tip buttons do nothing while playback is running.
                if(isPlaying())
                    return;

                showPreviewLayout(!view.isSelected());
            }
        });


        findViewById(R.id.btn_tip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isPlaying())
                    return;

                showTipPopup();
            }
        });


        mTxtAnswer = (TextView)findViewById(R.id.txt_answer);

        // WORD parts get font_size_25 and BASIC parts font_size_20; any other part type keeps the
        // layout's text size.
        if(mPartType.equals(Part.PartType.WORD))
            mTxtAnswer.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_25));
        else if(mPartType.equals(Part.PartType.BASIC))
            mTxtAnswer.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_20));

        mImgResult = (ImageView)findViewById(R.id.img_result);

        mSpeechMeterLeft = (ProgressBar)findViewById(R.id.progress_left);
        // Rotating the left meter by 180 degrees mirrors it against the right one, and both are
        // always given the same progress value.
        mSpeechMeterLeft.setRotation(180);
        mSpeechMeterRight = (ProgressBar)findViewById(R.id.progress_right);


        // Starting in state 0 also sets up the arrows, the voice UI and swiping.
        setState(0);
    }


    private void initFragment() {
        mPager = (NonSwipeAbleViewPager) findViewById(R.id.pager);
        mPager.setSwipeEnable(true);

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // The loop reuses the parameter i. It stops at the current item when that item's
                // fragment is cached; otherwise it runs on to getCount.
                LearnPagerAdapter pagerAdapter = (LearnPagerAdapter)mPager.getAdapter();
                for(i=0; i<pagerAdapter.getCount(); i++) {
                    if(i == mPager.getCurrentItem()) {
                        Fragment f = pagerAdapter.getItemAt(i);
                        if (f != null) {
                            onChangeLeftRightArrow(true);

                            // The old fragment is released before mPrevFragment is replaced, so
                            // its reference is not lost unreleased.
                            if (mPrevFragment != null)
                                mPrevFragment.release();

                            mPrevFragment = (BaseFragment) f;
                            break;
                        }
                    }
                }

                // Example: with 5 items and a cached fragment at current item 2, i stays 2 and
                // thumbnail 2 is selected; a missing fragment leaves i at 5 and the strip is left
                // unchanged.
                if(i != pagerAdapter.getCount()) {
                    mPreviewAdapter.setSelectItem(i);

                    // The strip scrolls only when the selected thumbnail lies outside its visible
                    // range, and the scroll is posted so it runs after this page callback returns.
                    if(mListPreview.getLastVisiblePosition() < i || mListPreview.getFirstVisiblePosition() > i) {
                        final int move = i;
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                mListPreview.setSelection(move);
                                mListPreview.smoothScrollToPosition(move);
                            }
                        });
                    }
                }

                setPageIndicator();
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // The idle scroll state ends a page change started by movePage, returning state 7
                // to ready.
                if(i == ViewPager.SCROLL_STATE_IDLE) {
                    if (mState == 7)
                        setState(0);
                }
            }
        } );
    }


    private void initPreviewLayout() {
        mListPreview = (HorizontalListView)findViewById(R.id.list_preview);
        // The strip starts hidden and is shown only through showPreviewLayout.
        mListPreview.setVisibility(View.GONE);
        mPreviewAdapter = new PreviewAdapter();
        mListPreview.setAdapter(mPreviewAdapter);
        
        mListPreview.setOnScrollStateChangedListener(new HorizontalListView.OnScrollStateChangedListener() {
            @Override
            public void onScrollStateChanged(ScrollState scrollState) {
                // Each time the user stops scrolling the strip, the three-second hide countdown
                // restarts; while scrolling, the countdown is cancelled so the strip stays open.
                if(scrollState == ScrollState.SCROLL_STATE_IDLE) {
                    postTimer(PREVIEW_SHOWING_TIMEOUT, TIMER_PREVIEW_HIDE);
                }
                else {
                    removeTimerMsg(TIMER_PREVIEW_HIDE);
                }
            }
        });
    }
    
    private void resetPagerAdapter() {
        // A fresh adapter is built on every updateControl, so fragments are recreated from the
        // current mLearnItems.
        LearnPagerAdapter adapter = new LearnPagerAdapter(getSupportFragmentManager());
        adapter.setData(mLearnItems);
        mPager.setAdapter(adapter);
        
        // The current page's fragment is refreshed and remembered as mPrevFragment, so the next
        // onPageSelected releases it.
        for(int i=0; i<adapter.getCount(); i++) {
            if(i == mPager.getCurrentItem()) {
                Fragment f = adapter.getItemAt(i);
                if (f != null) {
                    ((BaseFragment) f).refresh();
                    mPrevFragment = (BaseFragment) f;
                    break;
                }


            }
        }
    }
    

    @Override
    protected void release() {
        super.release();
        
        cancelSpeech();

        mPlayHandler.removeCallbacks(mPlayProcess);

    }

    @Override
    protected void updateControl() {
        super.updateControl();

        // A part with no content groups builds nothing, and the pager and strip keep whatever they
        // showed before.
        if (mPart == null || mPart.getContentGroups() == null || mPart.getContentGroups().size() <= 0)
            return;

        // mLearnItems is shared: the pager adapter receives it through setData, and the preview
        // adapter reads the field directly, which is why that adapter is notified below.
        mLearnItems = makeLearnItems();

        setTitle(mPartType.getTitle());

        resetPagerAdapter();
        setPageIndicator();
        mPreviewAdapter.notifyDataSetChanged();

        onChangeLeftRightArrow(true);

        setStartTutorialAnimation(true);

    }



    private boolean isShowingPreview() {
        return mListPreview.getVisibility() == View.VISIBLE ? true : false;
    }


    private void onChangeLeftRightArrow(boolean isShow) {


        // Both arrows are hidden first, so false leaves them hidden and true reveals them except
        // at the ends.
        findViewById(R.id.img_arrow_left).setVisibility(View.GONE);
        findViewById(R.id.img_arrow_right).setVisibility(View.GONE);

        if(isShow) {
            findViewById(R.id.img_arrow_left).setVisibility(View.VISIBLE);
            findViewById(R.id.img_arrow_right).setVisibility(View.VISIBLE);

            if (mPager.getCurrentItem() == 0)
                findViewById(R.id.img_arrow_left).setVisibility(View.GONE);
            // The last index comes from the preview adapter count, which equals the mLearnItems
            // size. Example: with 5 items, item 4 hides the right arrow and item 0 hides the left
            // one.
            if (mPager.getCurrentItem() == mPreviewAdapter.getCount() - 1)
                findViewById(R.id.img_arrow_right).setVisibility(View.GONE);


            // The click listeners are set again on every call that shows the arrows.
            findViewById(R.id.img_arrow_left).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    prevPage();
                }
            });

            findViewById(R.id.img_arrow_right).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    nextPage();
                }
            });
        }
    }


    private void onChangeVoiceUI(boolean isEnabled) {


        findViewById(R.id.layout_recognize).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_recognize).setSelected(isEnabled);

        // Disabling voice input also zeroes both meters.
        if (!isEnabled) {
            mSpeechMeterLeft.setProgress(0);
            mSpeechMeterRight.setProgress(0);
        }

        findViewById(R.id.btn_mic).setSelected(isEnabled);
        findViewById(R.id.txt_speech_guide).setVisibility(isEnabled ? View.VISIBLE : View.GONE);

        // The answer text and the result image are hidden on every call; setSpeechResult, state 4
        // and playVoice show them again.
        mTxtAnswer.setVisibility(View.GONE);
        mImgResult.setVisibility(View.GONE);

    }

    /**
     * Casts the fragment the pager adapter has cached for the current page, and returns null when
     * none is cached.
     */
    public WordPatternLearnFragment getCurrentFragment() {
        LearnPagerAdapter adapter = (LearnPagerAdapter)mPager.getAdapter();
        Fragment f = adapter.getItemAt(mPager.getCurrentItem());
        return f != null ? ((WordPatternLearnFragment)f) : null;
    }

    public void movePage(int index) {
        // Returning on the same index means state 7 is set only when a page change follows, and
        // that change's idle scroll state resets it in onPageScrollStateChanged.
        if(index == mPager.getCurrentItem()) {
            return;
        }

        setState(7);

        mPager.setCurrentItem(index);
    }

    public boolean prevPage() {
        int page = mPager.getCurrentItem() - 1;
        boolean bResult = false;

        // Returns true only when the pager moved back; at page 0 nothing changes.
        if(page >= 0) {
            mPager.setCurrentItem(page);
            bResult = true;
        }
        return bResult;
    }

    public boolean nextPage() {
        LearnPagerAdapter adapter = (LearnPagerAdapter)mPager.getAdapter();
        int page = mPager.getCurrentItem() + 1;
        boolean bResult = true;

        // Example: with 5 items, current page 4 gives page 5, which is not below 5, so the result
        // is false.
        if(page < adapter.getCount()) {
            mPager.setCurrentItem(page);
        }
        else {
            bResult = false;

            // In auto-next mode, running past the last page starts the end tutorial animation.
            if (isAutoNext())
                setEndTutorialAnimation(true);
        }

        return bResult;
    }


    public boolean isPlaying() {
        return findViewById(R.id.btn_play).isSelected();
    }



    @Override
    public void playLearn() {
        // When the item has had all its passes, the count resets. In auto-next mode the pager then
        // moves on and play resumes 1000 ms later via state 6; otherwise, or on the last page,
        // playback stops. Example: with mRepeatMax 3 the passes count 1, 2, 3, and the fourth call
        // resets.
        if(mRepeatMax <= mRepeatCount) {
            mRepeatCount = 0;

            if (isAutoNext() && nextPage()) {
                setState(6);
                postPlayDelayed(1000L);
            }
            else {
                stopLearn();
            }
        }
        else{
            // State 1 is set before the increment, so setState picks the display mode from the old
            // count (0, 1, 2 on a three-pass item) while playTTS sees the new one (1, 2, 3).
            setState(1);
            mRepeatCount++;

            playTTS();
        }
    }

    @Override
    public void stopLearn() {
        setState(0);

        release();

        mRepeatCount = 0;
    }



    private void playTTS() {

        // Nothing is spoken if playback was stopped while this step was pending.
        if(isPlaying()) {
            final WordPatternLearnFragment currentFragment = getCurrentFragment();
            final LearnItem item = currentFragment.getLearnItem();

            if(item != null && item.getTxtContent() != null) {

                String transText = item.getTxtContent().getTranslateContent();
                String orgText = item.getTxtContent().getSourceContent();

                // every third repetition speaks the source text, the others the translation
                String text = (mRepeatCount % 3) == 0 ? orgText : transText;
                // The language follows the same choice as the text. Example: on counts 1 and 2 the
                // translation is spoken in mTransLang, and on count 3, where 3 % 3 = 0, the source
                // is spoken in mSourceLang.
                String lang = (mRepeatCount % 3) == 0 ? mSourceLang : mTransLang;
				
				// The fragment's text layout stays marked as speaking until the TTS callback
				// clears it.
				currentFragment.setTextLayoutTTS(true);
				
                LearnPlayer.speakTTS(text, lang, item.getSpeakerType(), new Utils.Callback() {
                    @Override
                    public void result(Object obj) {
                        currentFragment.setTextLayoutTTS(false);

                        // A non-null TTS result sets state 3, and 10 ms later playCallback calls
                        // startSpeech to record the learner.
                        if (obj != null) {
                            if (getRepeatMax() >= mRepeatCount) {
                                setState(3);
                                postPlayDelayed(10);
                            } else {
                                checkNextState();
                            }
                        }

                    }
                });
            }
            else {
                // An item without text content skips speaking and goes straight to the next-item
                // decision.
                checkNextState();
            }


        }
    }

    private void checkNextState() {
        if(isAutoNext()) {
            // The count resets before the page moves, so the new item starts at its first pass.
            mRepeatCount = 0;

            if(nextPage()) {
                setState(6);
                postPlayDelayed(1000L);
                return;
            }
        }
        else {
            mPlayHandler.removeCallbacks(mPlayProcess);
        }

        // Any case that did not advance a page ends in stopLearn: manual mode, or auto-next on the
        // last page.
        stopLearn();
    }

    public void startSpeech() {
        if(isPlaying()) {
            WordPatternLearnFragment currentFragment = getCurrentFragment();
            final LearnItem item = currentFragment.getLearnItem();
            if(item == null || item.getTxtContent() == null) {
                return;
            }

            // The recognizer receives the item's translate content as the expected text.
            String sourceText = item.getTxtContent().getTranslateContent();

            String chapterID = mPart.getChapterID();
            // The file name combines book, chapter, part type and text through makeUID, with the
            // repeat count appended outside it, so each pass of the same item records to its own
            // file.
            String uid = Utils.makeUID(mBookID + chapterID + mPartType.toString() + sourceText)+String.valueOf(mRepeatCount);

            final String recordFullFilePath = FileCache.makeVoiceRecordFilePath(this, uid);

            if(mRecognizerUI != null) {
                mRecognizerUI.startRecord(recordFullFilePath, sourceText, new EtriRecognizerWrapper.RecognizerListener() {
                    @Override
                    public void result(final Object obj, final boolean isTimeout) {
                        // Recognizer callbacks are moved onto the UI thread because they update
                        // views.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                RecognizeData resultData = null;
                                if (obj != null) {
                                    resultData = (RecognizeData)obj;
                                    // On timeout a toast asks the user to speak louder. The result
                                    // is dropped, so setSpeechResult clears the answer, and
                                    // recording restarts 200 ms later.
                                    if (isTimeout) {
                                        Toast.makeText(WordPatternLearnActivity.this, getString(R.string.guide_retry_louder), Toast.LENGTH_SHORT).show();
                                        resultData = null;

                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                startSpeech();
                                            }
                                        }, 200L);
                                    } else {
                                        LogUtil.d(TAG, "Result : " + resultData.toString());

                                        // A scored result stores the recording path as the item's
                                        // audio content, which playVoice checks later.
                                        Content audioContent = new Content();
                                        audioContent.setContentType(Content.ContentType.Audio);
                                        audioContent.setSourceContent(recordFullFilePath);
                                        item.setAudioContent(audioContent);

                                        // The learn result is recorded as 1 for correct and 0 for
                                        // wrong.
                                        addLearnResult(item, resultData.isCorrect() ? 1 : 0);
                                    }
                                }

                                setSpeechResult(resultData);
                            }
                        });
                    }

                    @Override
                    public void progressMeter(final Object obj) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Meter updates are dropped once playback has stopped, leaving the
                                // bars at the zero set by onChangeVoiceUI.
                                if (findViewById(R.id.btn_play).isSelected()) {
                                    mSpeechMeterLeft.setProgress((int) obj);
                                    mSpeechMeterRight.setProgress((int) obj);
                                }
                            }
                        });
                    }

                    @Override
                    public void progressMeter(Object obj, Object data) {

                    }

                    @Override
                    public void progressData(double[] Energy, double[] spectrum) {

                    }

                    @Override
                    public void onReady(int percent) {
                        // State 2, which switches the voice UI on, is set only when readiness
                        // reaches 100 percent.
                        if (percent >= 100) {
                            setState(2);

                        }
                    }
                });
            }
        }
    }



    private void playVoice(final boolean isCorrect) {
        // State 4 makes the answer text visible while the replay runs.
        setState(4);


        boolean bResult = false;

        // The recording is replayed only when isPlayRecordVoice is on and the item holds audio
        // content; the answer text stays selected during the replay.
        if(isPlayRecordVoice()) {
            WordPatternLearnFragment currentFragment = getCurrentFragment();
            LearnItem item = currentFragment.getLearnItem();

            if(item != null && item.getAudioContent() != null) {
                mTxtAnswer.setSelected(true);

                // When the replay ends, the result image appears. The result sound follows only
                // when the callback result is non-null.
                bResult = LearnPlayer.playVoice(this, item.getAudioUI(), new Utils.Callback() {
                    @Override
                    public void result(Object obj) {

                        mImgResult.setVisibility(View.VISIBLE);
                        mTxtAnswer.setSelected(false);

                        if(obj != null) {
                            playWave(isCorrect);
                        }
                    }
                });
            }
        }

        // If the recording was not replayed, because the option is off, there is no audio or
        // playVoice returned false, the result image is shown and the result sound plays at once.
        if(!bResult) {
            mImgResult.setVisibility(View.VISIBLE);

            playWave(isCorrect);
        }
    }

    private void playWave(boolean isCorrect) {
        // Plays sound_good or sound_wrong depending on the score.
        LearnPlayer.playResource(this, isCorrect ? R.raw.sound_good : R.raw.sound_wrong, new Utils.Callback() {
            @Override
            public void result(Object obj) {
                findViewById(R.id.img_result).setVisibility(View.VISIBLE);

                // State 5 plus a 500 ms delay makes playCallback call playLearn, which starts the
                // next pass or moves on.
                setState(5);

                postPlayDelayed(500L);

            }
        });
    }

    @Override
    protected void setState(int state) {
        super.setState(state);

        // ready
        if(mState == 0) {
            // Clearing the play button's selection ends isPlaying, so pending TTS and speech steps
            // do nothing.
            findViewById(R.id.btn_play).setSelected(false);
            onChangeLeftRightArrow(true);
            onChangeVoiceUI(false);

            mPager.setSwipeEnable(true);

        }
        // playing TTS
        else if(mState == 1) {
            onChangeLeftRightArrow(false);
            onChangeVoiceUI(false);

            // Swiping is locked during a pass so the page cannot change under the play loop; state
            // 0 unlocks it.
            mPager.setSwipeEnable(false);

            if(getCurrentFragment() != null) {
                // The display mode cycles with the pass number, using mRepeatCount % 3.
                getCurrentFragment().getLearnItem().setDisplayMode(LearnItem.DisplayMode.getEnum(mRepeatCount % 3));
                getCurrentFragment().onChangeDisplay();
            }
        }
        // recognizer started
        else if(mState == 2) {
            // State 2 turns the voice UI on once the recognizer reports it is fully ready.
            onChangeVoiceUI(true);
        }
        // playing recorded voice
        else if(mState == 4) {
            // State 4 shows the answer text during the replay.
            mTxtAnswer.setVisibility(View.VISIBLE);

        }

    }



    private void playCallback() {
        // Picks the pending play step by state: 1 speaks, 3 starts recording, 5 starts the next
        // pass, and 6 waits another 500 ms as state 5. Other states do nothing. Example: after an
        // auto page advance, state 6 waits 1000 ms, then state 5 waits 500 ms, then playLearn
        // starts the new item at count 0.
        switch (getState()) {
            case 1: {
                playTTS();
            }
            break;

            case 3: {
                LogUtil.d(TAG, "SPEECH_READY");
                startSpeech();
            }
            break;

            case 5: {

                playLearn();
            }
            break;

            // A page advance waits a further 500 ms as state 5 before playLearn runs.
            case 6: {
                setState(5);
                postPlayDelayed(500);
            }
            break;
        }
    }

    private void postTimer(long delayTime, int what) {
        // Removing any pending message of the same kind makes each call restart the countdown
        // instead of queueing several hides.
        mTimer.removeMessages(what);

        Message m  = Message.obtain();
        m.what = what;

        mTimer.sendMessageDelayed(m, delayTime);

    }

    private void removeTimerMsg(int what) {
        mTimer.removeMessages(what);
    }


    public void postPlayDelayed(long delayMillis) {

        // State -1 blocks all scheduling of play steps.
        if(getState() == -1)
            return;

        // Cancelling first keeps at most one play step pending.
        mPlayHandler.removeCallbacks(mPlayProcess);
        mPlayHandler.postDelayed(mPlayProcess, delayMillis);
    }
    
    /**
     * Shared by every postPlayDelayed call, so a single removeCallbacks cancels it.
     */
    protected class PlayRunnable implements Runnable {
        @Override
        public void run() {
            playCallback();
        }
    };


    public void setPageIndicator() {
        TextView txtTotal = (TextView)findViewById(R.id.txt_total_page);
        TextView txtCurrent = (TextView)findViewById(R.id.txt_current_page);

        // The total shows only when items exist, zero-padded to two digits. Example: 7 items read
        // "07".
        if(mLearnItems != null)
            txtTotal.setText(String.format("%02d", mLearnItems.size()));

        // Page numbers are shown from 1. Example: index 2 reads "03".
        txtCurrent.setText(String.format("%02d", mPager.getCurrentItem()+1));

    }


    public void setSpeechResult(RecognizeData resultData) {
        // Both views are cleared first, so a null result leaves them hidden.
        mTxtAnswer.setVisibility(View.GONE);
        mImgResult.setVisibility(View.GONE);

        if(resultData != null) {
            CharSequence content = convertResultTextColor(resultData);

            mTxtAnswer.setVisibility(View.VISIBLE);
            mTxtAnswer.setText(content);
            mTxtAnswer.setSelected(false);

            boolean isCorrect = resultData.isCorrect();
            int score = resultData.getScore();

            if(isCorrect) {
                mTxtAnswer.setBackgroundResource(R.drawable.background_answer_correct);

                // Correct answers pick img_excellent at or above the excellent score. Example:
                // with a threshold of 80, a score of 79 shows img_good and 80 shows img_excellent.
                if(score < mAchieveInfo.getExcellent())
                    mImgResult.setImageResource(R.drawable.img_good);
                else
                    mImgResult.setImageResource(R.drawable.img_excellent);
            }
            else {
                mTxtAnswer.setBackgroundResource(R.drawable.background_answer_wrong);

                mImgResult.setImageResource(R.drawable.img_oops);
            }

            // The result image is set here but shown later by playVoice or its callback.
            playVoice(isCorrect);

        }
        else {
            // A null result clears the text and schedules no further step from here.
            mTxtAnswer.setText("");
        }

        mTxtAnswer.invalidate();
    }




    public void showPreviewLayout(boolean isShow) {
        // Each branch acts only when the visibility actually changes, so repeated calls do not
        // restart the animation.
        if(!isShow) {
            if(isShowingPreview()) {

                mListPreview.setVisibility(View.GONE);

                findViewById(R.id.btn_preview).setSelected(false);
                // The view is set to GONE before the slide-out starts, so it stops taking touches
                // at once.
                mListPreview.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out));
            }
        }
        else {
            if(!isShowingPreview()) {
                mListPreview.setVisibility(View.VISIBLE);
                findViewById(R.id.btn_preview).setSelected(true);

                Animation aniIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in);
                aniIn.setAnimationListener(new Animation.AnimationListener() {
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
                mListPreview.startAnimation(aniIn);

                // Opening the strip starts the three-second hide countdown.
                postTimer(PREVIEW_SHOWING_TIMEOUT, TIMER_PREVIEW_HIDE);
            }
        }
    }

    private void showTipPopup() {
        // Does nothing until tip IDs are loaded.
        if(mTipIDList == null)
            return;

        WordPatternLearnFragment currentFragment = getCurrentFragment();
        LearnItem item = currentFragment.getLearnItem();

        // Tips are looked up by the current item's sequence; a missing or empty list opens no
        // popup.
        ArrayList<String> tips = mTipIDList.get(item.getSequence());
        if(tips == null || tips.size() == 0)
            return;

        PopupTip popup = new PopupTip(this, tips);
        popup.show();

    }




    /**
     * Holds the activity only through a WeakReference, so queued hide messages do not keep it
     * reachable, and a cleared reference turns each message into a no-op.
     */
    static class Timer extends Handler {
        WeakReference<WordPatternLearnActivity> parent;

        public Timer(WordPatternLearnActivity parent) {
            this.parent = new WeakReference<WordPatternLearnActivity>(parent);
        }

        @Override
        public void handleMessage(Message m) {
            WordPatternLearnActivity theParent = parent.get();
            if (theParent == null)
                return;

            switch (m.what) {

                case TIMER_PREVIEW_HIDE:
                    theParent.showPreviewLayout(false);
                    break;
            }
        }
    }





    public class PreviewAdapter extends BaseAdapter{

        /**
         * Index of the highlighted thumbnail. onPageSelected and the row click handler keep it in
         * step with the pager.
         */
        int mSelectedPosition = 0;


        public void setSelectItem(int position) {

            // Rows are redrawn only when the selection actually changes.
            if(mSelectedPosition != position) {
                mSelectedPosition = position;
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            // Reads the activity's mLearnItems directly, so the count stays 0 until updateControl
            // builds it.
            return mLearnItems == null ? 0 : mLearnItems.size();
        }

        @Override
        public LearnItem getItem(int i) {
            
            return mLearnItems == null ? null : mLearnItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {

            ViewHolder holder;
            // A new row is inflated only when no recycled view is passed in; a recycled view
            // reuses the holder stored in its tag.
            if(view == null) {
                LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
                view = inflater.inflate(R.layout.item_word_pattern_preview, viewGroup, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            }
            else {
                holder = (ViewHolder)view.getTag();
            }


            // Rows are bound only while mLearnItems has entries.
            if(mLearnItems != null && mLearnItems.size() != 0) {
                LearnItem item = mLearnItems.get(i);
                holder.processView(view, item, i);
            }



            return view;
        }




        public final class ViewHolder {
            private ImageView imgPhoto = null;
            private View 	  viewOutline = null;
            private ImageView imgCheck = null;
            private TextView	txtContent = null;

            public ViewHolder(View view) {
                txtContent = (TextView)view.findViewById(R.id.txt_content);
                imgPhoto = (ImageView) view.findViewById(R.id.img_photo);
                imgCheck = (ImageView) view.findViewById(R.id.img_check);
                viewOutline = view.findViewById(R.id.layout_outline);
            }


            public void processView(View view, final LearnItem item, final int position) {

                // Text and photo are reset first because a recycled row may still show an earlier
                // item. Example: position 0 is labelled "01".
                txtContent.setText("");
                txtContent.setText(String.format("%02d", position+1));

                // img_default stays in place until the cache manager loads the item's image, and a
                // successful load triggers a new layout pass.
                imgPhoto.setImageResource(R.drawable.img_default);
                if(item.getImageContent() != null) {
                    ImageCacheManager.loadContentsImage(item.getImageContent().getSourceContent(), imgPhoto, "", true,
                        new ImageCacheManager.ImageLoadListener() {
                            @Override
                            public void result(boolean bResult, int tag) {
                                if(bResult) {
                                    imgPhoto.requestLayout();
                                }
                            }
                        } );
                }

                // The listener is set again on each bind with this row's position. Tapping the
                // selected thumbnail does nothing; tapping another one moves the pager, restarts
                // the hide countdown and redraws the highlight.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(mSelectedPosition != position) {
                            movePage(position);
                            postTimer(PREVIEW_SHOWING_TIMEOUT, TIMER_PREVIEW_HIDE);

                            mSelectedPosition = position;
                            notifyDataSetChanged();
                        }
                    }
                });

                // The selected row shows its outline and check mark, and its number uses color_22
                // instead of color_01.
                if(mSelectedPosition == position) {
                    viewOutline.setVisibility(View.VISIBLE);
                    imgCheck.setVisibility(View.VISIBLE);
                    txtContent.setTextColor(getResources().getColor(R.color.color_22));
                }
                else {
                    viewOutline.setVisibility(View.GONE);
                    imgCheck.setVisibility(View.GONE);
                    txtContent.setTextColor(getResources().getColor(R.color.color_01));
                }
            }

        }



    }


    /**
     * Serves one WordPatternLearnFragment per learn item through a fragment cache that getItemAt
     * reads.
     */
    private class LearnPagerAdapter extends CacheFragmentStatePagerAdapter {

        /**
         * Stores the list given to setData as-is; the activity passes mLearnItems.
         */
        private ArrayList<LearnItem> mSelectedItems;

        public LearnPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setData(ArrayList<LearnItem> selectedItems) {
            mSelectedItems = selectedItems;
            notifyDataSetChanged();
        }

        @Override
        protected Fragment createItem(int position) {
            // Each fragment is created from the part type, its position and the total item count.
            return WordPatternLearnFragment.createFragment(mPartType, position, mSelectedItems != null ? mSelectedItems.size() : 0);
        }

        @Override
        public int getCount() {
            return mSelectedItems == null ? 0 : mSelectedItems.size();
        }


        @Override
        public int getItemPosition(Object object) {
            // ViewPager calls getItemPosition for each fragment when the data set changes. Here
            // each fragment asked about is refreshed before the base result is returned.
            if(object instanceof WordPatternLearnFragment) {
                ((WordPatternLearnFragment) object).refresh();
            }

            return super.getItemPosition(object);
        }

        @Override
        public Fragment getItem(int position) {
            return super.getItem(position);
        }

    }



}
