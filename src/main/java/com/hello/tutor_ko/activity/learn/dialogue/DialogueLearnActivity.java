/*
 * Shows one dialogue part as a list of spoken lines, in one of three modes read from the "mode"
 * extra. In preview mode it reads every line aloud in turn with text-to-speech and offers buttons
 * that open this same activity in exercise or actual mode. In those two modes it builds a Scenario
 * that drives the list and posts messages back through mScenarioListener. When the scenario asks
 * for the learner's turn, startSpeech records and recognises speech, stores the result on the
 * LearnItem and hands it back to the scenario. Points and coins go back to the caller through the
 * result intent when the user presses back.
 */
package com.hello.tutor_ko.activity.learn.dialogue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hello.tutor_ko.R;
import com.hello.tutor_ko.activity.learn.BaseLearnActivity;
import com.hello.tutor_ko.activity.learn.scenario.Scenario;
import com.hello.tutor_ko.activity.learn.scenario.ScenarioDialogueActual;
import com.hello.tutor_ko.activity.learn.scenario.ScenarioDialogueExercise;
import com.hello.tutor_ko.audio.AudioUI;
import com.hello.tutor_ko.audio.DTTSManager;
import com.hello.tutor_ko.audio.LearnPlayer;
import com.hello.tutor_ko.audio.RecognizeData;
import com.hello.tutor_ko.audio.etri.EtriRecognizerWrapper;
import com.hello.tutor_ko.database.model.Content;
import com.hello.tutor_ko.database.model.LearnItem;
import com.hello.tutor_ko.file.FileCache;
import com.hello.tutor_ko.file.cache.ImageCacheManager;
import com.hello.tutor_ko.utils.LogUtil;
import com.hello.tutor_ko.utils.Utils;

public class DialogueLearnActivity extends BaseLearnActivity {
    private DialogueLearnAdapter mAdapter;

    private ListView mListContent;

    /**
     * Receives scenario messages. MSG_RECORD_START carries the LearnItem to record, and
     * MSG_FOCUS_POSITION carries an int list position. Both the jump and the smooth scroll are
     * applied so the row ends up in view.
     */
    private Scenario.ScenarioListener mScenarioListener = new Scenario.ScenarioListener() {
        @Override
        public void setMessage(int message, Object data) {
            if(message == Scenario.MSG_COMPLETE){
                stopLearn();
                // The start button toggles its selected state on each tap and uses that state to
                // choose between play and stop. Clearing it here means the next tap calls
                // playLearn again instead of stopLearn.
                findViewById(R.id.btn_start).setSelected(false);
                findViewById(R.id.btn_start).requestLayout();
                LogUtil.d(TAG, "MSG_COMPLETE");
            }else if(message == Scenario.MSG_RECORD_START){
                LearnItem item = (LearnItem)data;
                startSpeech(item, false);
            }else if(message == Scenario.MSG_FOCUS_POSITION){
                mListContent.setSelection((int)data);
                mListContent.smoothScrollToPosition((int)data);
            }else if(message == 101){
                mAdapter.stopListen();
            }
        }

        @Override
        public void result(Object data) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initExtras has to run before initControl, because initControl reads mScenarioType (set
        // from the mode extra) to choose between the preview and learning controls.
        setContentView(R.layout.activity_dialogue);

        // 음성 인식 UI 초기화
        initRecognizerUI();

        // 전달된 값을 확인한다.
        initExtras();
        // UI 초기화
        initControl();
        // Data 로딩..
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
        // Detaches scenario callbacks and cancels any recording before the base class tears the
        // activity down.
        release();
        super.onDestroy();
    }
    @Override
    public void onBackPressed() {
        // Only non-preview instances report a result. Point comes from mPostResultData, and coin
        // is accuracy coin plus learn coin, so 3 and 2 give 5. Both are 0 when no result data
        // exists. The reset to 0 drops any amounts added in onActivityResult, but only preview
        // instances launch the child screens that add them.
        if(mScenarioType.equals(Scenario.ScenarioType.PREVIEW)){
            processFinish();
        }else{
            Intent intent = new Intent();
            mObtainedCoin = 0;
            mObtainedPoint = 0;
            if(mPostResultData != null) {
                mObtainedPoint = mPostResultData.getPoint();
                mObtainedCoin = mPostResultData.getAccuracyCoin() + mPostResultData.getLearnCoin();
            }
            intent.putExtra("point", mObtainedPoint);
            intent.putExtra("coin", mObtainedCoin);
            setResult(RESULT_OK, intent);
            finish();
            // finish() does not end this method, so the tutor result is still sent after the
            // activity is marked finishing.
            sendResultToTutor(null);
        }
    }

    /**
     * 시나리오 콜백과 음성 인식을 해제한다.
     */
    @Override
    protected void release() {
        super.release();

        // mScenario stays null in preview mode, because initScenario runs only for exercise and
        // actual.
        if(mScenario != null){
            mScenario.removeAllCallbacks();
        }
        cancelSpeech();
    }

    @Override
    protected void initExtras() {
        if(getIntent() != null){
            // The mode string is the ScenarioType.toString() value written by the exercise and
            // actual buttons below. It is read before super.initExtras.
            mScenarioType = Scenario.ScenarioType.getEnum(getIntent().getStringExtra("mode"));
        }
        super.initExtras();
    }

    @Override
    protected void initControl() {
        super.initControl();

        setActionBarTitleCenter();
        // 네비게이션 버튼을 Custom 설정한다.
        ((Toolbar) mToolbar).setNavigationIcon(R.drawable.btn_back);

        // Preview gets the listen-all controls. Exercise and actual get the speaker and start
        // controls, which also open the speaker popup.
        if(mScenarioType.equals(Scenario.ScenarioType.PREVIEW)){
            initListenControlLayout();
        }else{
            initLearnControlLayout();
        }

        mListContent = (ListView)findViewById(R.id.list_content);
        // The adapter is created empty here. updateControl later either fills it directly
        // (preview) or passes it to the scenario, which drives it.
        mAdapter = new DialogueLearnAdapter(this);
        mAdapter.setScenarioType(mScenarioType);

        mListContent.setAdapter(mAdapter);
    }

    @Override
    protected void updateControl() {
        super.updateControl();

        // Items, title and image are set only when the part has at least one content group.
        // Otherwise the screen is left as initControl built it.
        if(mPart != null && mPart.getContentGroups() != null && mPart.getContentGroups().size() > 0) {
            mLearnItems = makeLearnItems();
            String subTitle = "";
            // Preview shows the items at once. Learning modes only build the scenario here, and
            // the items reach it later through startScenario in playLearn.
            if (mScenarioType.equals(Scenario.ScenarioType.PREVIEW)) {
                mAdapter.setLearnItems(mLearnItems);
                mAdapter.notifyDataSetChanged();
            } else {
                // For example, actual mode yields the part title followed by " / " and the
                // title_actual string.
                subTitle = " / " + (mScenarioType.equals(Scenario.ScenarioType.ACTUAL) ? getString(R.string.title_actual) : getString(R.string.title_exercise));
                initScenario();
            }

            // The last image content is shown, so with three images the one at index 2 is loaded.
            if (mImageContents != null && mImageContents.size() > 0) {
                onChangeImageContent(mImageContents.get(mImageContents.size() - 1));
            }

            setTitle(mPartType.getTitle() + subTitle);
        }
    }

    /**
     * The all-listen and stop buttons swap visibility while reading is under way. Only one of them
     * is shown at a time.
     */
    private void initListenControlLayout(){
        findViewById(R.id.img_photo).setVisibility(View.GONE);
        findViewById(R.id.layout_learn_control).setVisibility(View.GONE);
        findViewById(R.id.layout_listen_control).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_all_listen).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_all_listen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startListenContent();
            }
        });
        findViewById(R.id.btn_stop_listen).setVisibility(View.GONE);
        findViewById(R.id.btn_stop_listen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopListenContent();
            }
        });
        findViewById(R.id.btn_exercise).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens this same activity in exercise mode with the book, chapter and part
                // identifiers, so the child loads the same part. Request code 109 is matched in
                // onActivityResult.
                Intent intent = new Intent(DialogueLearnActivity.this, DialogueLearnActivity.class);
                intent.putExtra("mode", Scenario.ScenarioType.EXERCISE.toString());
                intent.putExtra("bookUID", mBookID);
                intent.putExtra("bookType", mBookType);
                intent.putExtra("chapterUID", mChapterID);
                intent.putExtra("partType", mPart.getPartType().toString());
                intent.putExtra("sequence", mPart.getSequence());
                intent.putExtra("partUID", mPart.getPartUID());
                startActivityForResult(intent, 109);
            }
        });

        findViewById(R.id.btn_actual).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the exercise launch but in actual mode, with request code 108.
                Intent intent = new Intent(DialogueLearnActivity.this, DialogueLearnActivity.class);
                intent.putExtra("mode", Scenario.ScenarioType.ACTUAL.toString());
                intent.putExtra("bookUID", mBookID);
                intent.putExtra("bookType", mBookType);
                intent.putExtra("chapterUID", mChapterID);
                intent.putExtra("partType", mPart.getPartType().toString());
                intent.putExtra("sequence", mPart.getSequence());
                intent.putExtra("partUID", mPart.getPartUID());

                startActivityForResult(intent, 108);
            }
        });
    }

    /**
     * UI 설정 (학습모드)
     */
    private void initLearnControlLayout(){
        // -1 means both speakers. Exercise starts there, but actual starts at speaker A (0)
        // because actual mode offers no "all" choice; the popup hides that button.
        mUserSpeakerIndex = -1;
        if(mScenarioType.equals(Scenario.ScenarioType.ACTUAL)) {
            mUserSpeakerIndex = 0;
        }

        findViewById(R.id.layout_listen_control).setVisibility(View.GONE);
        findViewById(R.id.layout_learn_control).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_select_speaker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles the choice on each tap. Exercise goes -1 → 0 → 1 → -1, and actual goes 0
                // → 1 → 0, so the index always stays within -1..1.
                mUserSpeakerIndex++;
                if(mUserSpeakerIndex > 1) {
                    if(mScenarioType.equals(Scenario.ScenarioType.ACTUAL)) {
                        mUserSpeakerIndex = 0;
                    }else{
                        mUserSpeakerIndex = -1;
                    }
                }

                onChangeUserSpeakerIndex();
            }
        });
        findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected state doubles as the running flag: selected means a scenario run is
                // under way.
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

        // The popup appears as soon as the learning controls are built. Cancelling or closing it
        // finishes the activity.
        showSpeakerSelectPopup();
    }

    private void initScenario(){
        // The speaker index passed here is only the initial one. playLearn pushes the current
        // index again, since the user may change it before starting.
        int userIdx = getUserSpeakerIndex();
        if(mScenarioType.equals(Scenario.ScenarioType.ACTUAL)){
            mScenario = new ScenarioDialogueActual(this, mAdapter, userIdx, mPart, mScenarioListener);
        }else if(mScenarioType.equals(Scenario.ScenarioType.EXERCISE)){
            mScenario = new ScenarioDialogueExercise(this, mAdapter, userIdx, mPart, mScenarioListener);
        }
    }

    /**
     * The image loads asynchronously. On failure the default image is shown, and the view is
     * invalidated so the change is redrawn.
     */
    private void onChangeImageContent(Content imgContent){
        if(imgContent != null) {
            ImageCacheManager.loadContentsImage(imgContent.getSourceContent(), (ImageView) findViewById(R.id.img_photo), "", false, new ImageCacheManager.ImageLoadListener() {
                @Override
                public void result(boolean bSuccess, int extraValue) {
                    if(!bSuccess){
                        ((ImageView) findViewById(R.id.img_photo)).setImageResource(R.drawable.img_default);
                    }
                    findViewById(R.id.img_photo).invalidate();
                }
            });
        }
    }

    /** 사용자가 선택한 Speaker 인덱스 (A:0, B:1, ALL:-1) */
    private int mUserSpeakerIndex = -1;
    public int getUserSpeakerIndex(){
        return mUserSpeakerIndex;
    }
    /**
     * The "all" icon is set first and replaced only for 0 or 1. The array is indexed directly, so
     * this relies on the index staying within -1..1, which the toggle and the popup both keep.
     */
    private void onChangeUserSpeakerIndex(){
        int[] selectSpeakerResId = {R.drawable.ic_ab_a, R.drawable.ic_ab_b};
        ((ImageButton)findViewById(R.id.btn_select_speaker)).setImageResource(R.drawable.ic_ab_all);
        if(mUserSpeakerIndex > -1){
            ((ImageButton)findViewById(R.id.btn_select_speaker)).setImageResource(selectSpeakerResId[mUserSpeakerIndex]);
        }
    }

    /**
     * The mode buttons are disabled while lines are read aloud and re-enabled by
     * stopListenContent. Reading always restarts from the first item, after a 200 ms delay.
     */
    private void startListenContent(){
        findViewById(R.id.btn_all_listen).setVisibility(View.GONE);
        findViewById(R.id.btn_stop_listen).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_exercise).setEnabled(false);
        findViewById(R.id.btn_actual).setEnabled(false);

        mCurrentContentIdx = 0;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                nextListenContent();
            }
        }, 200);
    }

    /**
     * Each call speaks one item. Its TTS callback advances the index and schedules the next call,
     * so the items play one after another. The chain ends through stopListenContent once the index
     * reaches the list size. A null callback result leaves the index where it is and schedules
     * nothing further.
     */
    private void nextListenContent(){
        if(mLearnItems.size() <= mCurrentContentIdx){
            stopListenContent();
        }else{
            LearnItem item = mLearnItems.get(mCurrentContentIdx);
            String word = item.getTxtContent().getTranslateContent();
            String locale = mTransLang;
            int idx = item.getTxtContent().getSpeakerIdx();
            DTTSManager.SpeakerType type = item.getTxtContent().getSpeakerType();
            // When no speaker type is set, the voice alternates by speaker index: 0 gives W and 3
            // gives M.
            if(type.equals(DTTSManager.SpeakerType.UNKNOWN)) {
                if (idx % 2 == 0) {
                    type = DTTSManager.SpeakerType.W;
                } else {
                    type = DTTSManager.SpeakerType.M;
                }
            }
            // Marks the item as playing and highlights its row. The callback clears the flag once
            // speech ends.
            item.setIsTtsPlaying(true);
            mAdapter.setSelection(mCurrentContentIdx);
            mAdapter.notifyDataSetChanged();
            LearnPlayer.speakTTS(word, locale, type, new Utils.Callback() {
                @Override
                public void result(Object data) {
                    item.setIsTtsPlaying(false);
                    mAdapter.notifyDataSetChanged();

                    if(data != null) {
                        mCurrentContentIdx++;
                        // Posting to the main looper runs the next step on the UI thread whichever
                        // thread delivers the TTS callback.
                        new Handler(getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                nextListenContent();
                            }
                        }, 500);
                    }
                }
            });
        }
    }

    /**
     * After a full run the index equals the list size, so no item flag is cleared. A stop part-way
     * clears the flag of the line being read.
     */
    private void stopListenContent(){
        if(mCurrentContentIdx < mLearnItems.size()) {
            LearnItem item = mLearnItems.get(mCurrentContentIdx);
            item.setIsTtsPlaying(false);
            mAdapter.notifyDataSetChanged();
        }

        findViewById(R.id.btn_stop_listen).setVisibility(View.GONE);
        findViewById(R.id.btn_all_listen).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_exercise).setEnabled(true);
        findViewById(R.id.btn_actual).setEnabled(true);
        LearnPlayer.stopTTS();
    }

    @Override
    public void playLearn(){
        // In preview no scenario exists, so only the photo hiding and the speaker-button lock take
        // effect. The speaker button stays disabled until stopLearn.
        if(mScenario != null) {
            mScenario.setEnabled(true);
        }

        findViewById(R.id.img_photo).setVisibility(View.GONE);
        if(mScenario != null) {
            mScenario.setUserSpeakerIdx(getUserSpeakerIndex());
            mScenario.startScenario(mLearnItems);
        }
        findViewById(R.id.btn_select_speaker).setEnabled(false);
    }

    /**
     * release removes the scenario callbacks and cancels any recording, and the speaker choice
     * becomes editable again.
     */
    @Override
    public void stopLearn(){
        if(mScenario != null) {
            mScenario.setEnabled(false);
        }
        release();

        findViewById(R.id.btn_select_speaker).setEnabled(true);
    }

    /**
     * Delegates auto-play to the scenario and does nothing when no scenario exists.
     */
    public void playListen(){
        if(mScenario != null){
            mScenario.startAutoPlay();
        }
    }

    public void stopListen(){
        if(mScenario != null){
            mScenario.stopAutoPlay();
        }
    }

    /**
     * 음성 녹음을 시작한다.
     */
    public void startSpeech(final LearnItem item, boolean bNext){
        // bNext is false for a new item from the scenario, which resets the attempt count, and
        // true for retries. The count is raised before the check: first try 1, retry 2, next retry
        // 3, which skips the scenario step. That allows two recording attempts per item. mScenario
        // is used without a null check, which relies on recording being requested only in exercise
        // and actual modes.
        if(!bNext) {
            mSpeechRetryCount = 0;
        }

        mSpeechRetryCount++;
        if(mSpeechRetryCount >= 3) {
            mScenario.skipScenario();
        }else if(item != null && item.getTxtContent() != null){
            String sourceContent = item.getTxtContent().getTranslateContent();
            String sourceContentID = mPart.getChapterID();
            // The record file id combines book id, chapter id, part type and the sentence text.
            String fileId = Utils.makeUID(mBookID + sourceContentID + mPartType.toString() + sourceContent);
            final String path = FileCache.makeVoiceRecordFilePath(this, fileId);

            if(mRecognizerUI != null) {
                mRecognizerUI.startRecord(path, sourceContent, item, new EtriRecognizerWrapper.RecognizerListener() {
                    @Override
                    public void progressMeter(Object data) {

                    }

                    @Override
                    public void progressMeter(final Object data, Object meterData) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(meterData != null) {
                                    AudioUI audio = ((LearnItem) meterData).getAudioUI();
                                    if(audio != null) {
                                        audio.setSpeechValue((Integer) data);
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void progressData(double[] decibel, double[] spectrum) {

                    }

                    @Override
                    public void onReady(int readyCode) {
                        // When readyCode is 100 the item is marked as speaking. It is registered
                        // with the scenario only on the first attempt, so retries do not add it
                        // again.
                        if(readyCode == 100){
                            setState(2);
                            item.setIsSpeeching(true);
                            if(!bNext) {
                                mScenario.addAnswer(item);
                            }
                        }
                    }

                    @Override
                    public void result(final Object data, final boolean isError) {
                        // speechItem keeps the requested item reachable inside the runnable, whose
                        // own local named item shadows it. A non-null result supplies the item
                        // from its extra data instead.
                        final LearnItem speechItem = item;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                RecognizeData result = (RecognizeData) data;
                                LearnItem item = data != null ? (LearnItem) result.getExtraData() : speechItem;
                                // On success the recognised text becomes the translated text, and
                                // the recorded file path becomes the item's audio content. The
                                // result counts 1 if correct and 0 if not. The item is then passed
                                // to the scenario again with its recognition data attached.
                                if(data != null && !isError) {
                                    LogUtil.d(TAG, "Result : " + result.toString());

                                    Content txtContent = item.getTxtContent();
                                    if (txtContent == null) {
                                        txtContent = new Content();
                                        txtContent.setContentType(Content.ContentType.Text);
                                    }

                                    txtContent.setTranslateContent(result.getResultContent());
                                    txtContent.setTranslateLanguage(mTransLang);
                                    Content audioContent = new Content();
                                    audioContent.setContentType(Content.ContentType.Audio);
                                    audioContent.setSourceContent(path);
                                    item.setAudioContent(audioContent);

                                    addLearnResult(item, result.isCorrect() ? 1 : 0);
                                    item.setRecognizeData(result);
                                    item.setIsSpeeching(false);

                                    mScenario.addAnswer(item);
                                    mAdapter.notifyDataSetChanged();
                                }else{
                                    // Error or null result: retry with bNext true so the attempt
                                    // count carries on, and show a toast asking the user to speak
                                    // louder.
                                    startSpeech(item, true);
                                    Toast.makeText(DialogueLearnActivity.this, getString(R.string.guide_retry_louder), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Delegates to the scenario and expects one to exist, as in exercise and actual modes.
     */
    public void partScenario(int partIdx){
        mScenario.partScenario(partIdx);
    }

    /**
     * The three speaker buttons act as a radio group. A tap writes mUserSpeakerIndex at once, and
     * OK only dismisses the dialog, starts the tutorial animation and updates the speaker icon.
     * Back, outside tap or close finishes the activity.
     */
    private void showSpeakerSelectPopup(){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.popup_dialog_speaker_select);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                finish();
            }
        });
        dialog.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });

        if(mScenarioType.equals(Scenario.ScenarioType.ACTUAL)){
            ((TextView)dialog.findViewById(R.id.txt_description)).setText(R.string.guide_dialogue_actual_select);
        }

        // Initial highlight follows the current index: "all" in exercise (-1) and A in actual (0).
        dialog.findViewById(R.id.btn_speaker_a).setSelected(mUserSpeakerIndex == 0);
        dialog.findViewById(R.id.btn_speaker_a).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!v.isSelected()) {
                    v.setSelected(true);
                    dialog.findViewById(R.id.btn_speaker_b).setSelected(false);
                    dialog.findViewById(R.id.btn_speaker_all).setSelected(false);
                    mUserSpeakerIndex = 0;
                }
            }
        });
        dialog.findViewById(R.id.btn_speaker_b).setSelected(mUserSpeakerIndex == 1);
        dialog.findViewById(R.id.btn_speaker_b).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!v.isSelected()) {
                    v.setSelected(true);
                    dialog.findViewById(R.id.btn_speaker_a).setSelected(false);
                    dialog.findViewById(R.id.btn_speaker_all).setSelected(false);
                    mUserSpeakerIndex = 1;
                }
            }
        });
        if(mScenarioType.equals(Scenario.ScenarioType.ACTUAL)) {
            dialog.findViewById(R.id.btn_speaker_all).setVisibility(View.GONE);
        }
        dialog.findViewById(R.id.btn_speaker_all).setSelected(mUserSpeakerIndex == -1);
        dialog.findViewById(R.id.btn_speaker_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!v.isSelected()) {
                    v.setSelected(true);
                    dialog.findViewById(R.id.btn_speaker_a).setSelected(false);
                    dialog.findViewById(R.id.btn_speaker_b).setSelected(false);
                    mUserSpeakerIndex = -1;
                }
            }
        });
        dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                setStartTutorialAnimation(true);
                onChangeUserSpeakerIndex();
            }
        });

        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Adds the totals reported by an exercise or actual child. resultCode is not checked, and
        // missing extras count as 0. Exercise returning point 10 and coin 5, then actual returning
        // 20 and 3, adds 30 points and 8 coins. A null intent adds nothing.
        switch (requestCode){
            // 실전(108) / 연습(109) 화면에서 얻은 점수와 코인을 누적한다.
            case 108:
            case 109:
                if(data != null) {
                    mObtainedPoint += data.getIntExtra("point", 0);
                    mObtainedCoin += data.getIntExtra("coin", 0);
                }
                break;
        }
    }
}
