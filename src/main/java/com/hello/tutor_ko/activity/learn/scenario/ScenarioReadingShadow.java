/*
 * Runs a shadowing drill in which TTS playback and recording start together. startScenario and
 * nextScenarioAt each post the scenario step and the input timer with no delay. nextScenario
 * speaks each item in turn and records addLearnResult(item, 1) as its speech ends. It then
 * advances and reposts itself after 200 ms, until mIndex reaches the list size and
 * completeScenario runs. User answers are not processed, since addAnswer has an empty body.
 */
package com.hello.tutor_ko.activity.learn.scenario;

import com.hello.tutor_ko.activity.learn.BaseLearnActivity;
import com.hello.tutor_ko.activity.learn.BaseScenarioAdapter;
import com.hello.tutor_ko.audio.LearnPlayer;
import com.hello.tutor_ko.database.model.LearnItem;
import com.hello.tutor_ko.database.model.Part;
import com.hello.tutor_ko.utils.Utils;

import java.util.ArrayList;

public class ScenarioReadingShadow extends Scenario {

    public ScenarioReadingShadow(BaseLearnActivity context, BaseScenarioAdapter adapter, Part part, ScenarioListener resultListener) {
        super(context, adapter, part, ScenarioType.SHADOW);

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
        mScenarioAutoItems.clear();

        if (mAdapter instanceof BaseScenarioAdapter) {
            setEnabled(true);
            mAdapter.setScenarioType(mScenarioType);
            setStep(SCENARIO);

            // Both posts carry zero delay, so speech of the first item and the record-start
            // message for it are requested together rather than one after the other.
            postScenarioDelayed(0);
            postTimerDelayed(0, TIMER_USER_INPUT);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void skipScenario() {
        super.skipScenario();

        // The step is reset to SCENARIO because nextScenario ignores calls in any other step.
        setStep(SCENARIO);
        mIndex++;
        postScenarioDelayed(500);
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
                            // Without text or a language the item is neither spoken nor advanced;
                            // input is enabled and the chain stops here.
                            if ((ttsText != null) && (mTransLang != null)) {
                                item.setIsTtsPlaying(true);
                                mAdapter.setSelection(item.getSequence());
                                mAdapter.notifyDataSetChanged();

                                LearnPlayer.speakTTS(ttsText, mTransLang, item.getSpeakerType(),  mParentActivity.getTtsSpeed(), new Utils.Callback() {
                                    @Override
                                    public void result(Object data) {

                                        item.setIsTtsPlaying(false);
                                        mAdapter.notifyDataSetChanged();

                                        mIndex++;
                                        postScenarioDelayed(200);
                                        // The result is recorded after mIndex has already moved
                                        // on, so it uses the captured item rather than the index.
                                        mParentActivity.addLearnResult(item, 1);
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
    public void nextScenarioAt(ArrayList<LearnItem> items, int startIndex) {
        // The base call runs first; the fields set after it decide where playback resumes.
        super.nextScenarioAt(items, startIndex);

        mScenarioItems = items;
        mStep = READY;
        mIndex = startIndex;
        mScenarioAutoItems.clear();

        if (mAdapter instanceof BaseScenarioAdapter) {
            setEnabled(true);
            mAdapter.setScenarioType(mScenarioType);
            setStep(SCENARIO);

            postScenarioDelayed(0);
            postTimerDelayed(0, TIMER_USER_INPUT);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void addAnswer(LearnItem userItem) {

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

            // In this class the timer is posted only by startScenario and nextScenarioAt,
            // alongside the first scenario step. The record request therefore names the item at
            // the starting index, which mIndex still holds until that item's speech completes.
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
