package com.hello.tutor_ko.activity.learn.scenario;

import android.view.View;

import com.hello.tutor_ko.R;
import com.hello.tutor_ko.activity.learn.BaseLearnActivity;
import com.hello.tutor_ko.activity.learn.BaseScenarioAdapter;
import com.hello.tutor_ko.audio.LearnPlayer;
import com.hello.tutor_ko.database.model.Content;
import com.hello.tutor_ko.database.model.ContentGroup;
import com.hello.tutor_ko.database.model.LearnItem;
import com.hello.tutor_ko.database.model.Part;
import com.hello.tutor_ko.utils.Utils;

import java.util.ArrayList;
import java.util.TreeMap;

public class ScenarioDialogueExercise extends Scenario {
    /**
     * First-pass answers keyed by their index in mScenarioItems; cleared by startScenario but not
     * by partScenario, so retries can find them.
     */
    private TreeMap<Integer, LearnItem> mUserItems = new TreeMap<>();

    /**
     * userSpeakerIdx is -1, 0 or another value; see partScenario and startScenario for how each
     * shapes the turns.
     */
    public ScenarioDialogueExercise(BaseLearnActivity context, BaseScenarioAdapter adapter, int userSpeakerIdx, Part part,
                                    Scenario.ScenarioListener resultListener) {
        super(context, adapter, part, ScenarioType.EXERCISE);
        mCallbackListener = resultListener;
        mIsPossibleVoice = true;
        mUserSpeakerIdx = userSpeakerIdx;
    }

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
        mUserItems.clear();

        if (mAdapter instanceof BaseScenarioAdapter) {
            setEnabled(true);
            mAdapter.clearItem();
            mAdapter.setScenarioType(mScenarioType);
            mAdapter.setIsComplete(false);

            if (mUserSpeakerIdx == 0 || mUserSpeakerIdx == -1) {
                setStep(EXERCISE);
                postScenarioDelayed(500);
            } else {
                setStep(SCENARIO);
                postScenarioDelayed(500);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void partScenario(int selectIdx) {
        if (mUserSpeakerIdx == -1) {
            mPartStartIndex = selectIdx;
            mPartLastIndex = mPartStartIndex;
        } else if (mUserSpeakerIdx == 0) {
            mPartStartIndex = selectIdx;
            mPartLastIndex = selectIdx + 1;
        } else if (mUserSpeakerIdx == 1) {
            mPartStartIndex = selectIdx - 1;
            mPartLastIndex = selectIdx;
        }
        mIndex = mPartStartIndex;

        if (mAdapter instanceof BaseScenarioAdapter) {
            setEnabled(true);
            mAdapter.setIsComplete(true);
            mAdapter.setIsRetry(true);

            if (mUserSpeakerIdx == 0 || mUserSpeakerIdx == -1) {
                setStep(EXERCISE);
                postScenarioDelayed(500);
            } else {
                setStep(SCENARIO);
                postScenarioDelayed(500);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void skipScenario() {
        super.skipScenario();

        if (mUserSpeakerIdx == -1) {
            setStep(EXERCISE);
        } else {
            setStep(SCENARIO);
        }
        // Moves past the current line and handles the next one in the matching step. During a
        // retry this also clears the retry flag at once.
        mIndex++;
        postScenarioDelayed(500);

        if (mAdapter.isComplete()) {
            mAdapter.setIsRetry(false);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void nextScenario() {
        if (!mIsAutoPlay && mIsEnabled) {
            // Checked before the end-of-list test, so a retry that runs past its range only ends
            // the retry and never completes the scenario.
            if (mAdapter.isComplete() && mPartLastIndex < mIndex) {
                mAdapter.setIsRetry(false);
                mAdapter.notifyDataSetChanged();
            } else if (mScenarioItems.size() == mIndex) {
                completeScenario();
                mAdapter.setIsComplete(true);
                mAdapter.notifyDataSetChanged();
            } else {
                LearnItem item = mScenarioItems.get(mIndex);
                if (item == null)
                    return;
                if (item.getTxtContent() != null) {
                    String transContent = item.getTxtContent().getTranslateContent();
                    if (transContent != null && mTransLang != null) {
                        // Only during a retry is the line flagged as playing and selected, and the
                        // callback clears the flag under the same test.
                        if (mAdapter.isComplete()) {
                            item.setIsTtsPlaying(true);
                            mAdapter.setSelection(mIndex);
                        }
                        mAdapter.notifyDataSetChanged();

                        LearnPlayer.speakTTS(transContent, mTransLang, item.getSpeakerType(), new Utils.Callback() {
                            @Override
                            public void result(Object data) {
                                if (mStep == EXERCISE) {
                                    setStep(USER_SPEECH);
                                    postTimerDelayed(10, TIMER_USER_INPUT);
                                } else if (mStep == SCENARIO) {
                                    mIndex++;
                                    setStep(EXERCISE);
                                    postScenarioDelayed(500);
                                }

                                if (mAdapter.isComplete()) {
                                    item.setIsTtsPlaying(false);
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    } else {
                        setPossibleInput(true);
                    }
                } else {
                    setPossibleInput(true);
                }

                if (item != null) {
                    // On a retry the line is already in the adapter, so it is only refreshed.
                    if (mAdapter.isComplete()) {
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mAdapter.addLearnItem(item);
                    }
                    mParentActivity.findViewById(R.id.img_photo).setVisibility(View.GONE);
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

            userItem.setSpeakerIdx(currentItem.getSpeakerIdx());
            userItem.setSpeakerType(currentItem.getSpeakerType());

            Content audioContent = userItem.getAudioContent();
            if (audioContent != null && mStep == SPEECH_RESULT) {
                boolean bResult = false;

                // The result sound is chosen from the recognition result before any playback, so
                // getRecognizeData() must be set on the answer.
                final int resId = userItem.getRecognizeData().isCorrect() ? R.raw.sound_good : R.raw.sound_wrong;
                    if(isVoicePlay()) {
                        userItem.setIsPlaying(true);
                        mAdapter.notifyDataSetChanged();
                        final int resWave = resId;

                        bResult = LearnPlayer.playVoice(mParentActivity, userItem.getAudioUI(), new Utils.Callback() {
                            @Override
                            public void result(Object data) {
                                userItem.setIsPlaying(false);
                                userItem.setIsResultAnimation(true);
                                mAdapter.notifyDataSetChanged();

                                // A null voice result skips the result sound and leaves mIndex
                                // unchanged.
                                if (data != null) {
                                    LearnPlayer.playResource(mParentActivity, resWave, new Utils.Callback() {
                                        @Override
                                        public void result(Object data) {
                                            if (data != null) {
                                                // With -1 the next line is again an exercise;
                                                // otherwise it is spoken as a SCENARIO line.
                                                if (mUserSpeakerIdx == -1) {
                                                    setStep(EXERCISE);
                                                } else {
                                                    setStep(SCENARIO);
                                                }
                                                mIndex++;
                                                postScenarioDelayed(500);
                                            }

                                            mAdapter.notifyDataSetChanged();
                                        }
                                    });
                                }
                            }
                        });
                    }

                // When voice playback was not started, only the result sound plays. Its callback
                // advances whatever data it receives.
                if (!bResult) {
                    userItem.setIsPlaying(false);
                    userItem.setIsResultAnimation(true);
                    mAdapter.notifyDataSetChanged();

                    LearnPlayer.playResource(mParentActivity, resId, new Utils.Callback() {
                        @Override
                        public void result(Object data) {
                            if (mUserSpeakerIdx == -1) {
                                setStep(EXERCISE);
                            } else {
                                setStep(SCENARIO);
                            }

                            mIndex++;
                            postScenarioDelayed(500);

                            mAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }

            setPossibleInput(true);

            // On the first pass the answer is appended and stored under mIndex, replacing any
            // earlier one. On a retry it is already listed, so its position is selected instead.
            if (mStep == USER_SPEECH) {
                if (!mAdapter.isComplete()) {
                    mAdapter.addLearnItem(userItem);
                    mUserItems.put(mIndex, userItem);
                } else {
                    mAdapter.setSelection(userItem.getPosition());
                    mAdapter.notifyDataSetChanged();
                }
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

            LearnItem item = mAdapter.isComplete() ? mUserItems.get(mIndex) : null;
            if (item != null) {
                // Retry reuses the answer stored for this index on the first pass; a line with no
                // stored answer is prompted as on the first pass.
                mAdapter.setSelection(item.getPosition());
                if (mCallbackListener != null) {
                    mCallbackListener.setMessage(MSG_RECORD_START, item);
                }
            } else {
                // The first pass, or a retry line with no stored answer, prompts with a user copy
                // of the line, but only when it has text and a translation.
                item = mScenarioItems.get(mIndex);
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
        if(!mIsAutoPlay || idx == mScenarioAutoItems.size() ) {
            //여기서 auto가 끝남
            stopAutoPlay();
            return;
        }
        final LearnItem item = mScenarioAutoItems.get(idx);
        mAdapter.addLearnItem(item);
        if(item.getGroupType().equals(ContentGroup.GroupType.EXAMPLE)) {
            Content content = item.getTxtContent();
            LearnPlayer.speakTTS(content.getTranslateContent(), mTransLang, content.getSpeakerType(), new Utils.Callback() {
                @Override
                public void result(Object data) {
                    nextAutoPlay(idx+1);
                }
            });
        } else if(item.getGroupType().equals(ContentGroup.GroupType.USER)) {
            LearnPlayer.playVoice(mParentActivity, item.getAudioUI(), new Utils.Callback() {
                @Override
                public void result(Object data) {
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
    }
}
