/*
 * Runs a turn-taking spoken dialogue in which the learner voices one side. Each scenario line is
 * spoken by TTS in the translation language. On the learner's turn a record request goes to the
 * listener, and the returned answer is played back before the next line. mIndex points at the
 * current line in mScenarioItems, and mStep tracks the phase (SCENARIO, USER_SPEECH,
 * SPEECH_RESULT). Every shown line and answer is also appended to mScenarioAutoItems, which
 * auto-play replays in order. startScenario must run before the other methods, since it sets the
 * list, the index and the step.
 */
package com.hello.tutor_ko.activity.learn.scenario;

import com.hello.tutor_ko.activity.learn.BaseLearnActivity;
import com.hello.tutor_ko.activity.learn.BaseScenarioAdapter;
import com.hello.tutor_ko.audio.LearnPlayer;
import com.hello.tutor_ko.database.model.Content;
import com.hello.tutor_ko.database.model.ContentGroup;
import com.hello.tutor_ko.database.model.LearnItem;
import com.hello.tutor_ko.database.model.Part;
import com.hello.tutor_ko.utils.Utils;

import java.util.ArrayList;

public class ScenarioDialogueActual extends Scenario {
    public ScenarioDialogueActual(BaseLearnActivity context, BaseScenarioAdapter adapter, int userSpeakerIdx, Part part,
                                  Scenario.ScenarioListener resultListener) {
        super(context, adapter, part, ScenarioType.ACTUAL);
        mCallbackListener = resultListener;
        mIsPossibleVoice = true;
        mUserSpeakerIdx = userSpeakerIdx;
    }

    /**
     * Returns an empty string, so this mode supplies no first guide.
     */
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
            mAdapter.clearItem();
            mAdapter.setScenarioType(mScenarioType);
            if (mUserSpeakerIdx == 0) { // 처음일때
                setStep(USER_SPEECH);
                postTimerDelayed(10, TIMER_USER_INPUT);
            } else {
                setStep(SCENARIO);
                postScenarioDelayed(500);
            }
            mAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void nextScenario() {
        if (!mIsAutoPlay && mIsEnabled) {
            if (mScenarioItems.size() == mIndex) {
                LearnItem item = makeComplete();
                mAdapter.addLearnItem(item);
                completeScenario();
            } else {
                final LearnItem item = mScenarioItems.get(mIndex);
                if (item == null) return;

                if (mStep == SCENARIO) {
                    if (item.getTxtContent() != null && mStep == SCENARIO) {
                        String transContent = item.getTxtContent().getTranslateContent();
                        if (transContent != null && mTransLang != null) {
                            item.setIsTtsPlaying(true);
                            // The index moves on only in the TTS callback, so the learner's turn
                            // always refers to the line after the one just spoken.
                            LearnPlayer.speakTTS(transContent, mTransLang, item.getSpeakerType(), new Utils.Callback() {
                                @Override
                                public void result(Object data) {
                                    mIndex++;
                                    item.setIsTtsPlaying(false);

                                    mAdapter.notifyDataSetChanged();
                                    setStep(USER_SPEECH);
                                    postTimerDelayed(10, TIMER_USER_INPUT);
                                }
                            });
                        } else {
                            setPossibleInput(true);
                        }
                    } else {
                        setPossibleInput(true);
                    }
                } else if (mStep == EXERCISE) {
                    setStep(USER_SPEECH);
                    postTimerDelayed(10, TIMER_USER_INPUT);
                }

                if (item != null) {
                    // Adapter and auto-play list are appended together after clearItem, so an
                    // index into mScenarioAutoItems is also that item's adapter position.
                    mAdapter.addLearnItem(item);
                    mScenarioAutoItems.add(item);
                }
            }
        }

    }

    @Override
    public void addAnswer(LearnItem userItem) {
        if (userItem == null || !userItem.getGroupType().equals(ContentGroup.GroupType.USER)) return;

        final LearnItem currentItem = mScenarioItems.get(mIndex);
        if (currentItem.getTxtContent() != null) {
            setPossibleInput(false);

            // The answer takes the speaker index and type of the line it answers.
            userItem.setSpeakerIdx(currentItem.getSpeakerIdx());
            userItem.setSpeakerType(currentItem.getSpeakerType());

            Content audioContent = userItem.getAudioContent();
            if (audioContent != null && mStep == SPEECH_RESULT) {
                boolean bResult = false;

                    // Playback happens only when isVoicePlay() is true; otherwise bResult stays
                    // false and the fallback below advances at once.
                    if(isVoicePlay()) {
                        userItem.setIsPlaying(true);
                        bResult = LearnPlayer.playVoice(mParentActivity, userItem.getAudioUI(), new Utils.Callback() {
                            @Override
                            public void result(Object data) {
                                userItem.setIsPlaying(false);
                                mAdapter.notifyDataSetChanged();

                                // A null result leaves the step and index unchanged.
                                if (data != null) {
                                    setStep(SCENARIO);
                                    mIndex++;
                                    postScenarioDelayed(500);
                                }
                            }
                        });
                    }

                // When playback was not started, the run advances immediately; for example, mIndex
                // 2 becomes 3 and the next line is posted after 500.
                if (!bResult) {
                    userItem.setIsPlaying(false);
                    mAdapter.notifyDataSetChanged();

                    setStep(SCENARIO);
                    mIndex++;
                    postScenarioDelayed(500);
                }
            }

            setPossibleInput(true);

            if (mStep == USER_SPEECH) {
                mAdapter.addLearnItem(userItem);
                mScenarioAutoItems.add(userItem);

                setStep(SPEECH_RESULT);
            }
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

        if (mScenarioItems.size() == mIndex) {
            LearnItem item = makeComplete();
            mAdapter.addLearnItem(item);
            completeScenario();
        } else if (type == TIMER_USER_INPUT) {
            LearnItem item = mScenarioItems.get(mIndex);
            if (item.getTxtContent() != null) {
                LearnItem userItem = copyLearnItemToUser(item);

                String transContent = item.getTxtContent().getTranslateContent();
                if (transContent != null && mTransLang != null) {
                    setPossibleInput(true);
                    if (mCallbackListener != null) {
                        mCallbackListener.setMessage(MSG_RECORD_START, userItem);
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
        nextAutoPlay(0);
    }

    @Override
    protected void nextAutoPlay(final int idx) {
        if(!mIsAutoPlay || idx >= mScenarioAutoItems.size() ) {
            //여기서 auto가 끝남
            stopAutoPlay();
            return;
        }
        final LearnItem item = mScenarioAutoItems.get(idx);
        mAdapter.setSelection(idx);
        if(item.getGroupType().equals(ContentGroup.GroupType.EXAMPLE)) {
            Content content = item.getTxtContent();
            item.setIsTtsPlaying(true);
            mAdapter.notifyDataSetChanged();

            LearnPlayer.speakTTS(content.getTranslateContent(), getTransLang(), content.getSpeakerType(), new Utils.Callback() {
                @Override
                public void result(Object data) {
                    item.setIsTtsPlaying(false);
                    mAdapter.notifyDataSetChanged();
                    nextAutoPlay(idx+1);
                }
            });
        } else if(item.getGroupType().equals(ContentGroup.GroupType.USER)) {
            item.setIsPlaying(true);
            mAdapter.notifyDataSetChanged();

            LearnPlayer.playVoice(mParentActivity, item.getAudioUI(), new Utils.Callback() {
                @Override
                public void result(Object data) {
                    item.setIsPlaying(false);
                    mAdapter.notifyDataSetChanged();
                    if(data != null) {
                        nextAutoPlay(idx+1);
                    }
                }
            });
        }
    }

    @Override
    public void stopAutoPlay() {
        super.stopAutoPlay();

        mAdapter.setSelection(mScenarioItems.size() - 1);
        mCallbackListener.setMessage(101, null);
    }
}
