/*
 * Runs a spoken-answer quiz for one chapter. A background task builds items from the chapter's
 * word and basic parts, takes up to five shuffled items from each, and shuffles them together. For
 * each item, startSpeech records the learner against the item's translated text. The recognizer
 * callbacks drive the level meters and the state number, and setSpeechResult shows, scores and
 * records each answer. The state numbers passed to setState decide whether the answer box and mic
 * panel are shown, and playCallback starts recording again whenever the state is 3.
 */
package com.hello.tutor_ko.activity.learn.quiz;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.hello.tutor_ko.R;
import com.hello.tutor_ko.application.TutorApp;
import com.hello.tutor_ko.audio.LearnPlayer;
import com.hello.tutor_ko.audio.RecognizeData;
import com.hello.tutor_ko.audio.etri.EtriRecognizerWrapper;
import com.hello.tutor_ko.database.DatabaseController;
import com.hello.tutor_ko.database.model.Content;
import com.hello.tutor_ko.database.model.ContentGroup;
import com.hello.tutor_ko.database.model.LearnItem;
import com.hello.tutor_ko.database.model.Part;
import com.hello.tutor_ko.file.FileCache;
import com.hello.tutor_ko.utils.InputUtil;
import com.hello.tutor_ko.utils.LogUtil;
import com.hello.tutor_ko.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.TreeMap;

public class QuizSpeechTypeActivity extends BaseQuizActivity {

    private ProgressBar mSpeechMeterLeft;
    private ProgressBar mSpeechMeterRight;
    /**
     * Holds the recognized text with a correct or wrong background; every setState branch except
     * -4 hides it, and only a non-empty result shows it.
     */
    private TextView mTxtAnswer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initRecognizerUI();
    }

    @Override
    protected void initControl() {
        super.initControl();

        mSpeechMeterLeft = (ProgressBar) findViewById(R.id.progress_left);
        // Turning the left bar by 180 degrees makes it fill in the opposite direction to the right
        // bar; both get the same value, so the meter grows symmetrically.
        mSpeechMeterLeft.setRotation(180);

        mSpeechMeterRight = (ProgressBar) findViewById(R.id.progress_right);

        mTxtAnswer = (TextView) findViewById(R.id.txt_answer);
        mTxtAnswer.setVisibility(View.GONE);

        // The panel starts visible but disabled; it is enabled only when the recognizer reports
        // ready and the state moves to 2.
        onChangeSpeechUI(true, false);
    }

    @Override
    protected void loadPartData() {

        TutorApp.getApplication().loadDistribution();

        new AsyncTask<Void, Void, Part>() {

            @Override
            protected Part doInBackground(Void... params) {

                // Runs off the UI thread and writes mPart and mLearnItems directly; updateControl
                // reads them in onPostExecute after the task has finished.
                DatabaseController dbCtrl = new DatabaseController();
                ArrayList<Part> parts = dbCtrl.getParts(mChapterID);
                // With no parts, mLearnItems is left untouched and mPart may still be null, yet
                // updateControl runs regardless.
                if(parts != null && parts.size() > 0) {

                    ArrayList<LearnItem> wordItems = new ArrayList<>();
                    ArrayList<LearnItem> sentenceItems = new ArrayList<>();

                    for(Part part: parts) {

                        ArrayList<LearnItem> items = makeLearnItems(part);
                        if(items != null) {

                            // Items from any other part type are built but dropped here; only WORD
                            // and BASIC parts feed the quiz.
                            if(part.getPartType().equals(Part.PartType.WORD)) {
                                wordItems.addAll(items);
                            } else if(part.getPartType().equals(Part.PartType.BASIC)) {
                                sentenceItems.addAll(items);
                            }
                        }
                    }

                    // A quiz Part for this book and chapter is created only when none exists yet.
                    if(mPart == null) {
                        mPart = new Part();
                        mPart.setBookUID(mBookID);
                        mPart.setChapterID(mChapterID);
                        mPart.setPartType(Part.PartType.Quiz);
                    }

                    mLearnItems = new ArrayList<>();

                    if(wordItems.size() > 0) {

                        Collections.shuffle(wordItems);
                        // 최대 5개, 그 중 앞의 2개는 이미지+텍스트 형식
                        int max = Math.min(5, wordItems.size());
                        // With 7 word items, max is 5: the first two after the shuffle become
                        // SPEECH_IMAGE_TEXT and five are added. With 1 item, that single item gets
                        // the image-text type.
                        for(int i = 0; i < max; ++i) {

                            if(i < 2) {
                                wordItems.get(i).setQuizType(LearnItem.QuizType.SPEECH_IMAGE_TEXT);
                            }

                            mLearnItems.add(wordItems.get(i));
                        }
                    }

                    if(sentenceItems.size() > 0) {

                        Collections.shuffle(sentenceItems);
                        // 최대 5개, 그 중 앞의 2개는 이미지+텍스트 형식
                        int max = Math.min(5, sentenceItems.size());
                        // Same selection for sentences, so the final list holds at most ten items:
                        // up to four image-text items and up to six of the other type.
                        for(int i = 0; i < max; ++i) {

                            if(i < 2) {
                                sentenceItems.get(i).setQuizType(LearnItem.QuizType.SPEECH_IMAGE_TEXT);
                            }

                            mLearnItems.add(sentenceItems.get(i));
                        }
                    }

                    // The final shuffle mixes words and sentences, so the image-text items can
                    // land anywhere in the quiz order.
                    Collections.shuffle(mLearnItems);
                }
                return mPart;
            }

            @Override
            protected void onPostExecute(Part part) {
                super.onPostExecute(part);
                updateControl();
            }
        }.execute();
    }

    /**
     * Groups without text content are skipped. Non-pattern items are keyed by sequence so they
     * come out in ascending order, while pattern groups go through makePatternItem into a separate
     * list.
     */
    protected ArrayList<LearnItem> makeLearnItems(Part part) {

        // 내용을 순서대로 정렬하기 위해서 사용.
        TreeMap<Integer, LearnItem> items = new TreeMap<>();
        ArrayList<LearnItem> patterns = new ArrayList<>();

        Content prevImageContent = null;
        for(ContentGroup group: part.getContentGroups()) {
            LearnItem item = new LearnItem(group);

            if(item.getTxtContent() != null) {

                // 텍스트는 항상 번역 텍스트로 보여준다.
                item.setDisplayMode(LearnItem.DisplayMode.Translate);

                if (group.getGroupSubType().equals(ContentGroup.GroupSubType.PATTERN)) {
                    makePatternItem(patterns, group);
                } else {
                    // Two groups with the same sequence share a key, so the later group replaces
                    // the earlier one.
                    items.put(item.getSequence(), item);

                    // In Dialogue parts an item with no image borrows the last image seen earlier
                    // in group order. Items before the first image keep null, and each
                    // image-bearing item adds its image to the lazily created mImageContents.
                    if(part.getPartType().equals(Part.PartType.Dialogue)) {

                        // 대화 구성일 경우만 이미지도 필요하다.
                        if(item.getImageContent() == null) {
                            item.setImageContent(prevImageContent);
                        } else {
                            prevImageContent = item.getImageContent();
                            if (mImageContents == null) {
                                mImageContents = new ArrayList<>();
                            }
                            mImageContents.add(item.getImageContent());
                        }
                    }
                }
            }
        }

        // Inserting at index 0 returns the sequence-sorted items first, followed by the pattern
        // items in group order.
        patterns.addAll(0, items.values());
        return patterns;
    }

    /**
     * isShow toggles the whole panel, and isEnabled selects the panel and mic and shows the guide
     * text. Every call resets both meters to zero and replaces the mic listener.
     */
    private void onChangeSpeechUI(boolean isShow, boolean isEnabled) {
        // layout
        findViewById(R.id.layout_recognize).setVisibility(isShow ? View.VISIBLE : View.GONE);
        findViewById(R.id.layout_recognize).setSelected(isEnabled);

        // mic
        findViewById(R.id.btn_mic).setSelected(isEnabled);

        // guide text
        findViewById(R.id.txt_speech_guide).setVisibility(isEnabled ? View.VISIBLE : View.GONE);

        // meter
        mSpeechMeterLeft.setProgress(0);
        mSpeechMeterRight.setProgress(0);

        // control
        findViewById(R.id.btn_mic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // speech 일때만 접근가능하다.
                if(mState == 2) {
                    stopSpeech();
                }
            }
        });
    }

    public void startSpeech() {

        QuizFragment fragment = getCurrentFragment();
        final LearnItem learnItem = fragment.getLearnItem();

        // Without a current item or its text content there is no expected answer to record
        // against, so nothing starts.
        if(learnItem != null && learnItem.getTxtContent() != null) {

            String answer = learnItem.getTxtContent().getTranslateContent();

            // The record file name is derived from the book, chapter, part type and expected
            // answer.
            String fileName = Utils.makeUID(mBookID + mChapterID + mPartType.toString() + answer);
            String filePath = FileCache.makeVoiceRecordFilePath(this, fileName);

            // If mRecognizerUI is null, no recording starts and the state stays unchanged.
            if(mRecognizerUI != null) {
                mRecognizerUI.startRecord(filePath, answer, learnItem, new EtriRecognizerWrapper.RecognizerListener() {
                    @Override
                    public void progressData(double[] bands, double[] amplitudes) {

                    }

                    @Override
                    public void progressMeter(final Object meterData) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The meter value arrives as an Object and is cast to Integer, so
                                // the recognizer must report it as one.
                                mSpeechMeterLeft.setProgress(((Integer) meterData).intValue());
                                mSpeechMeterRight.setProgress(((Integer) meterData).intValue());
                            }
                        });
                    }

                    @Override
                    public void onReady(int result) {

                        // Speech input is enabled (state 2) only when the ready result is at least
                        // 100; lower values leave the state as it is.
                        if(result >= 100) {
                            setState(2);
                        }
                    }

                    @Override
                    public void progressMeter(final Object meterData, Object extraData) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mSpeechMeterLeft.setProgress(((Integer) meterData).intValue());
                                mSpeechMeterRight.setProgress(((Integer) meterData).intValue());
                            }
                        });
                    }

                    @Override
                    public void result(final Object data, final boolean isRetry) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                RecognizeData utterance = (RecognizeData) data;

                                // A null result produces neither a retry nor a scored answer, so
                                // the quiz waits in its current state.
                                if(data != null) {
                                    LearnItem learnItem = (LearnItem) ((RecognizeData) data).getExtraData();
                                    // On a retry request a toast asks the learner to speak louder,
                                    // and recording restarts after 200 ms for the current
                                    // fragment's item.
                                    if (isRetry) {
                                        Toast.makeText(QuizSpeechTypeActivity.this, getString(R.string.guide_retry_louder), Toast.LENGTH_SHORT).show();
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                startSpeech();
                                            }
                                        }, 200);

                                    } else {
                                        // check answer
                                        LogUtil.d(TAG, "Result : " + utterance.toString());

                                        // The recognition is stored on the item carried in the
                                        // result's extra data before scoring, because
                                        // setSpeechResult reads it back from that item.
                                        learnItem.setRecognizeData(utterance);
                                        setSpeechResult(learnItem);
                                    }
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    @Override
    protected void setState(int state) {
        super.setState(state);

        LogUtil.d(TAG, "State : " + String.valueOf(state));

        // States 3 and -2 only hide the answer; 2 and 6 also enable or disable the mic panel; -3
        // hides and cancels speech; -4 cancels without hiding. Any other state gets only the base
        // handling.
        if(mState == 3) {
            mTxtAnswer.setVisibility(View.GONE);

        } else if(mState == 2) {
            mTxtAnswer.setVisibility(View.GONE);
            onChangeSpeechUI(true, true);

        }else if(mState == 6) {
            mTxtAnswer.setVisibility(View.GONE);
            onChangeSpeechUI(true, false);


        } else if (mState == -2) {
            mTxtAnswer.setVisibility(View.GONE);


        } else if (mState == -3) {
            mTxtAnswer.setVisibility(View.GONE);
            cancelSpeech();

        } else if (mState == -4) {
            cancelSpeech();
        }
    }

    @Override
    protected void playCallback() {

        // In state -1 everything is skipped, including the base callback. In state 3 recording
        // starts before the base callback runs.
        if(mState != -1) {
            switch (getState()) {
                case 3:
                    LogUtil.d(TAG, "playCallback: startSpeech");
                    startSpeech();
                    break;

            }

            super.playCallback();
        }
    }

    public void setSpeechResult(LearnItem learnItem) {

        if(learnItem != null) {

            // getUserAnswerResult returns the plain empty value when nothing was recognized and a
            // SpannableString otherwise, so this equals check tells the two apart.
            CharSequence content = getUserAnswerResult(learnItem.getRecognizeData());
            if (content.equals("")) {
                setState(3);
                LogUtil.d(TAG, "SPEECH_READY : setSpeechResult content empty");

                // An empty recognition records no result; the state returns to 3 and playback
                // restarts after 100 ms, which leads back to startSpeech.
                postPlayDelayed(100);
            } else {
                mTxtAnswer.setVisibility(View.VISIBLE);
                mTxtAnswer.setText(content);

                mTxtAnswer.setSelected(false);
                boolean isCorrect = InputUtil.isCorrect(learnItem.getRecognizeData());

                IndicatorItem indicatorItem = learnItem.getIndicatorItem();
                indicatorItem.isCorrect = isCorrect;


                if (isCorrect) {
                    mTxtAnswer.setBackgroundResource(R.drawable.background_answer_correct);

                    // 정답인 경우 정답 사운드 재생
                    boolean result = LearnPlayer.playResource(this, R.raw.sound_good, new Utils.Callback() {
                        @Override
                        public void result(Object data) {
                            setState(6);
                            postPlayDelayed(100);
                        }
                    });
                    // If the success sound cannot start, the same state change and replay run at
                    // once, so the quiz does not stall waiting for a callback.
                    if (!result) {
                        setState(6);
                        postPlayDelayed(100);
                    }
                } else {
                    mTxtAnswer.setBackgroundResource(R.drawable.background_answer_wrong);
                    LogUtil.d(TAG, "SPEECH_READY : setSpeechResult wrong");

                    // 틀린 경우 다시 재생한다.
                    setState(3);
                    postPlayDelayed(100);
                }

                // A result is stored for every non-empty attempt, so each wrong try is recorded as
                // 0 before the retry.
                addLearnResult(learnItem, indicatorItem.isCorrect ? 1 : 0);
            }
        }
    }

    protected CharSequence getUserAnswerResult(RecognizeData utteranceData) {
        CharSequence content = "";

        // Returns the empty value when the data is null, has a count of zero, or carries no source
        // text.
        if(utteranceData != null && utteranceData.getCount() != 0) {
            String str = utteranceData.getSourceContent();
            if(str != null && str.length() > 0) {
                content = new SpannableString(str);

                int score = utteranceData.getScore();
                // When the score is below InputUtil.BASE_SCORE, the whole text from index 0 to its
                // length is colored with color_10 to mark a weak pronunciation.
                if(score < InputUtil.BASE_SCORE) {
                    ((SpannableString) content).setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_10)), 0, str.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            }
        }

        return content;
    }
}
