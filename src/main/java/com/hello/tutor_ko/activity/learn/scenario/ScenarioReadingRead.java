/*
 * Runs a read-along drill. Starting it immediately posts the input timer, whose callback enables
 * input and asks the listener to start recording for the current item. Each run of nextScenario in
 * the SCENARIO step speaks the current item's translated text, then advances mIndex and reposts
 * itself 200 ms later. This ends in completeScenario once the index reaches the list size. Any
 * call to addAnswer ends the drill at once.
 */
package com.hello.tutor_ko.activity.learn.scenario;

import com.hello.tutor_ko.activity.learn.BaseLearnActivity;
import com.hello.tutor_ko.activity.learn.BaseScenarioAdapter;
import com.hello.tutor_ko.audio.LearnPlayer;
import com.hello.tutor_ko.database.model.LearnItem;
import com.hello.tutor_ko.database.model.Part;
import com.hello.tutor_ko.utils.Utils;

import java.util.ArrayList;

public class ScenarioReadingRead extends Scenario {

    public ScenarioReadingRead(BaseLearnActivity context, BaseScenarioAdapter adapter, Part part, ScenarioListener resultListener) {
        super(context, adapter, part, ScenarioType.READ);

        mCallbackListener = resultListener;
        mIsPossibleVoice = true;
    }

    @Override
    public String getFirstGuide() {
        return "";
    }

    @Override
    public void startScenario(ArrayList<LearnItem> scenario) {
        mScenarioItems = scenario;
        setSpeakerDirection();

        mStep = READY;
        mIndex = 0;

        if (mAdapter instanceof BaseScenarioAdapter) {
            setEnabled(true);
            mAdapter.setScenarioType(mScenarioType);
            setStep(SCENARIO);

            // No scenario step is posted here, only the input timer, with no delay.
            postTimerDelayed(0, TIMER_USER_INPUT);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void nextScenario() {
        if (!mIsEnabled) return;

        if (mScenarioItems.size() == mIndex) {
            completeScenario();
        } else {
            final LearnItem item = mScenarioItems.get(mIndex);

            if (item != null) {
                if (mStep == SCENARIO) {
                    if (item.getTxtContent() != null) {
                        if (mStep == SCENARIO) {
                            String ttsText = item.getTxtContent().getTranslateContent();
                            // If the text or language is missing, speech is skipped and only input
                            // is enabled. mIndex does not advance, so the chain stops at this
                            // item.
                            if ((ttsText != null) && (mTransLang != null)) {
                                item.setIsTtsPlaying(true);
                                mAdapter.notifyDataSetChanged();

                                LearnPlayer.speakTTS(ttsText, mTransLang, item.getSpeakerType(), mParentActivity.getTtsSpeed(), new Utils.Callback() {
                                    @Override
                                    public void result(Object data) {

                                        item.setIsTtsPlaying(false);
                                        // The index moves on inside the TTS callback, so the next
                                        // prompt is posted only after the current one finishes.
                                        mIndex++;
                                        postScenarioDelayed(200);

                                        mAdapter.notifyDataSetChanged();
                                    }
                                });
                            } else {
                                setPossibleInput(true);
                            }
                        }
                    } else {
                        setPossibleInput(true);
                    }
                }
            }
        }
    }

    @Override
    public void addAnswer(LearnItem userItem) {
        // A null item still completes the drill; it only records that no voice was sent.
        setIsSendVoice(userItem != null);
        completeScenario();

        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void scenarioCallback() {
        if (!mIsEnabled) return;

        nextScenario();
    }

    @Override
    public void timerCallback(int type) {
        if (!mIsEnabled) return;

        if (type == TIMER_USER_INPUT) {

            if (!isEnabled()) return;

            // This reads the item at the current index, which is 0 right after startScenario. The
            // record request is sent only when that item has text and a language is set.
            LearnItem item = mScenarioItems.get(mIndex);
            if (item.getTxtContent() != null) {
                String ttsText = item.getTxtContent().getTranslateContent();
                if ((ttsText != null) && (mTransLang != null)) {
                    setPossibleInput(true);
                    if (mCallbackListener != null) {
                        mCallbackListener.setMessage(MSG_RECORD_START, item);
                    }
                }
            }
        }
    }

    @Override
    public boolean isRecording() {
        return true;
    }
}
