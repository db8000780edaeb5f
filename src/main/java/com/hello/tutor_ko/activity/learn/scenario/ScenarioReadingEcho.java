/*
 * Runs an echo drill over a list of learn items, one index at a time. nextScenario speaks the
 * current item's translated text with TTS and highlights it. When the speech ends, the step
 * becomes USER_SPEECH and a 10 ms TIMER_USER_INPUT timer leads timerCallback to enable input and
 * ask the listener to start recording. addAnswer plays the user's recording back and then advances
 * mIndex, posting the next item 500 ms later, until the index reaches the list size and
 * completeScenario runs. Auto play replays mScenarioAutoItems in order, each step started from the
 * previous playback callback.
 */
package com.hello.tutor_ko.activity.learn.scenario;

import com.hello.tutor_ko.activity.learn.BaseLearnActivity;
import com.hello.tutor_ko.activity.learn.BaseScenarioAdapter;
import com.hello.tutor_ko.audio.LearnPlayer;
import com.hello.tutor_ko.database.model.Content;
import com.hello.tutor_ko.database.model.ContentGroup;
import com.hello.tutor_ko.database.model.LearnItem;
import com.hello.tutor_ko.database.model.Part;
import com.hello.tutor_ko.utils.LogUtil;
import com.hello.tutor_ko.utils.Utils;

import java.util.ArrayList;

public class ScenarioReadingEcho extends Scenario {

    public ScenarioReadingEcho(BaseLearnActivity context, BaseScenarioAdapter adapter, Part part, ScenarioListener resultListener) {
        super(context, adapter, part, ScenarioType.ECHO);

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

            postScenarioDelayed(500);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void skipScenario() {
        super.skipScenario();

        // The step goes back to SCENARIO before the index moves on, because nextScenario does
        // nothing in any other step.
        setStep(SCENARIO);
        mIndex++;
        postScenarioDelayed(500);
    }

    @Override
    public void nextScenario() {
        if (!mIsEnabled) return;

        // mIndex equal to the size means every item is done: with 3 items, the call after the
        // third advance sees index 3 and completes.
        if (mScenarioItems.size() == mIndex) {
            completeScenario();
        } else {
            final LearnItem item = mScenarioItems.get(mIndex);

            if (item != null) {
                if (mStep == SCENARIO) {
                    if (item.getTxtContent() != null) {
                        if (mStep == SCENARIO) {
                            String ttsText = item.getTxtContent().getTranslateContent();

                            // Without text or a target language the prompt is skipped. The step
                            // still becomes USER_SPEECH and input is enabled, but no timer is
                            // posted, so no record-start message is sent for this item.
                            if ((ttsText != null) && (mTransLang != null)) {
                                item.setIsTtsPlaying(true);
                                mAdapter.setSelection(item.getSequence());
                                mAdapter.notifyDataSetChanged();

                                LogUtil.d(ScenarioReadingEcho.class.getSimpleName(), "nextScenario");

                                LearnPlayer.speakTTS(ttsText, mTransLang, item.getSpeakerType(), mParentActivity.getTtsSpeed(), new Utils.Callback() {
                                    @Override
                                    public void result(Object data) {
                                        item.setIsTtsPlaying(false);
                                        mAdapter.notifyDataSetChanged();
                                        setStep(USER_SPEECH);
                                        // The timer is posted from the TTS callback, so the
                                        // record-start message follows the end of the prompt.
                                        postTimerDelayed(10, TIMER_USER_INPUT);
                                    }
                                });
                            } else {
                                setStep(USER_SPEECH);
                                setPossibleInput(true);
                            }
                        }
                    } else {
                        setStep(USER_SPEECH);
                        setPossibleInput(true);
                    }
                }
            }
        }
    }

    @Override
    public void addAnswer(final LearnItem userItem) {
        if (!isEnabled()) return;
        if (userItem == null) return;

        // Input is blocked while the answer is handled and re-enabled afterwards on every path
        // past the two early returns.
        setPossibleInput(false);

        Content audioContent = userItem.getAudioContent();
        if (audioContent != null) {
            // Playback happens only on a call made while the step is already SPEECH_RESULT. A call
            // made during USER_SPEECH skips this block and only moves the step to SPEECH_RESULT at
            // the end.
            if (mStep == SPEECH_RESULT) {
                boolean bResult = false;
                if (isVoicePlay()) {
                    userItem.setIsPlaying(true);
                    bResult = LearnPlayer.playVoice(mParentActivity, userItem.getAudioUI(), new Utils.Callback() {
                        @Override
                        public void result(Object data) {
                            userItem.setIsPlaying(false);
                            mAdapter.notifyDataSetChanged();

                            // A null result leaves the index and step unchanged, so the drill does
                            // not advance.
                            if (data != null) {
                                setStep(SCENARIO);

                                mIndex++;
                                postScenarioDelayed(500);
                            }
                        }
                    });
                }

                LogUtil.d(ScenarioReadingEcho.class.getSimpleName(), "Result : " + String.valueOf(bResult));

                // bResult stays false when voice playback is off or playVoice returns false. The
                // item is then advanced here with the same 500 ms delay instead of in a callback.
                if (!bResult) {
                    userItem.setIsPlaying(false);
                    mAdapter.notifyDataSetChanged();

                    setStep(SCENARIO);

                    mIndex++;
                    postScenarioDelayed(500);
                }
            }
        }

        setPossibleInput(true);
        if (mStep == USER_SPEECH) {
            setStep(SPEECH_RESULT);
        }
    }

    @Override
    public void partScenario(int selectIdx) {
        super.partScenario(selectIdx);
    }

    @Override
    public void nextScenarioAt(ArrayList<LearnItem> items, int startIndex) {
        // The base handling runs first, and then its list, index and step are overwritten so the
        // drill resumes at startIndex. Speaker direction is not reset here.
        super.nextScenarioAt(items, startIndex);

        mScenarioItems = items;
        mStep = READY;
        mIndex = startIndex;
        mScenarioAutoItems.clear();

        if (mAdapter instanceof BaseScenarioAdapter) {
            setEnabled(true);
            mAdapter.setScenarioType(mScenarioType);
            setStep(SCENARIO);

            postScenarioDelayed(500);
            mAdapter.notifyDataSetChanged();
        }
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

            // This reads the item that nextScenario just spoke. The record request goes out only
            // under the same text-and-language test that allowed the prompt.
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

    @Override
    public void startAutoPlay() {
        super.startAutoPlay();

        mAdapter.clearItem();
        nextAutoPlay(0);
    }

    @Override
    protected void nextAutoPlay(final int idx) {
        // The recursion ends when auto play is off or idx passes the last entry. With 4 entries,
        // the callback for index 3 calls nextAutoPlay(4), which stops.
        if (!mIsAutoPlay || idx == mScenarioAutoItems.size()) {
            stopAutoPlay();
            return;
        }

        final LearnItem item = mScenarioAutoItems.get(idx);
        mAdapter.addLearnItem(item);

        // EXAMPLE entries are spoken and USER entries replay recorded audio, and each completion
        // moves on to idx + 1. An entry of any other group type is shown but starts no playback,
        // so no later entry is reached.
        if (item.getGroupType().equals(ContentGroup.GroupType.EXAMPLE)) {
            Content content = item.getTxtContent();

            item.setIsTtsPlaying(true);
            mAdapter.notifyDataSetChanged();

            LogUtil.d(ScenarioReadingEcho.class.getSimpleName(), "nextAutoPlay");

            LearnPlayer.speakTTS(content.getTranslateContent(), mTransLang, content.getSpeakerType(),  mParentActivity.getTtsSpeed(), new Utils.Callback() {
                @Override
                public void result(Object data) {
                    item.setIsTtsPlaying(false);
                    mAdapter.notifyDataSetChanged();
                    nextAutoPlay(idx+1);
                }
            });

        } else if (item.getGroupType().equals(ContentGroup.GroupType.USER)) {
            item.setIsPlaying(true);
            mAdapter.notifyDataSetChanged();

            LearnPlayer.playVoice(mParentActivity, item.getAudioUI(), new Utils.Callback() {
                @Override
                public void result(Object data) {

                    item.setIsPlaying(false);
                    mAdapter.notifyDataSetChanged();

                    nextAutoPlay(idx+1);
                }
            });
        }
    }

    @Override
    public void stopAutoPlay() {
        super.stopAutoPlay();
    }
}
