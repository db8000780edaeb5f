/*
 * Shows one part of reading content as a list, either as a listen-only preview or as an echo,
 * shadow or read practice, chosen by the "mode" intent extra. onCreate sets up the recognizer UI,
 * the extras, the controls and then the part data, and updateControl flattens the part into one
 * title item and one item per text content before handing them to the adapter and to a Scenario.
 * The preview reads items aloud with TTS through a chain of delayed posts, and it opens child
 * copies of this screen for each practice mode, adding up the points and coins they return. In
 * practice modes the Scenario drives progress through mScenarioListener, which asks for recordings
 * via startSpeech, scrolls the list and reports completion. mLearnItems, mCurrentContentIdx and
 * the inherited mState are shared by all these paths.
 */
package com.hello.tutor_ko.activity.learn.reading;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hello.tutor_ko.R;
import com.hello.tutor_ko.activity.learn.BaseLearnActivity;
import com.hello.tutor_ko.activity.learn.PopupTip;
import com.hello.tutor_ko.activity.learn.scenario.Scenario;
import com.hello.tutor_ko.activity.learn.scenario.ScenarioReadingEcho;
import com.hello.tutor_ko.activity.learn.scenario.ScenarioReadingRead;
import com.hello.tutor_ko.activity.learn.scenario.ScenarioReadingShadow;
import com.hello.tutor_ko.audio.AudioUI;
import com.hello.tutor_ko.audio.DTTSManager;
import com.hello.tutor_ko.audio.LearnPlayer;
import com.hello.tutor_ko.audio.RecognizeData;
import com.hello.tutor_ko.audio.etri.EtriRecognizerWrapper;
import com.hello.tutor_ko.audio.etri.RecognizerUIWrapper;
import com.hello.tutor_ko.database.model.Content;
import com.hello.tutor_ko.database.model.ContentGroup;
import com.hello.tutor_ko.database.model.LearnItem;
import com.hello.tutor_ko.file.FileCache;
import com.hello.tutor_ko.utils.InputUtil;
import com.hello.tutor_ko.utils.LogUtil;
import com.hello.tutor_ko.utils.Utils;
import com.hello.tutor_ko.widget.VerticalMarqueeTextView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * One activity serves both the preview and the three practice modes, and most methods branch on
 * mScenarioType, which initExtras sets from the intent before anything else reads it.
 */
public class ReadingLearnActivity extends BaseLearnActivity {
    private static final String TAG = "ReadingLearnActivity";

    /**
     * Limits recognition attempts per item: the first call sets the count to 0, each retry adds
     * one, and the call that brings the count to 3 skips the scenario step. So an item gets at
     * most three recordings (count 0, 1, 2).
     */
    private static final int MAX_SPEECH_RETRY = 3;
    /**
     * Speeds passed to the marquee widget from the read-mode radio group: 20 for the default
     * button, 50 for btn_2nd and 100 for btn_3rd.
     */
    private static final int MARQUEE_SPEED_100 = 20;
    private static final int MARQUEE_SPEED_200 = 50;
    private static final int MARQUEE_SPEED_300 = 100;
    private ListView mListContent;

    private ReadingLearnAdapter mLearnAdapter;
    ArrayList<ArrayList<String>> mTipIDs = new ArrayList<ArrayList<String>>();

    // loudness ui
    private View mLayoutVoice;
    private View mBtnVoice;
    private ProgressBar mDecibelMeterLeft;
    private ProgressBar mDecibelMeterRight;
    /**
     * Plays back the shadow or read recording; while it is selected, taps on btn_play are ignored.
     */
    private TextView mBtnListen;

    /**
     * Filled by makeReadContent from the title item and shown in quotes at the top of the read
     * result popup.
     */
    private String mContentTitle;
    /**
     * Reset to 0 by every non-retry startSpeech call and compared against MAX_SPEECH_RETRY on
     * retries.
     */
    private int mSpeechRetryCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initExtras must set mScenarioType before initControl branches on it,
        // and the adapter created in initControl must exist before the part data is loaded and
        // pushed into it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reading);

        initRecognizerUI();
        initExtras();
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
        // Releasing before the base onDestroy removes scenario callbacks and stops TTS, voice
        // playback and speech, so no late callback reaches a destroyed activity.
        release();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The preview just closes through processFinish; a practice screen instead returns its
        // point and coin totals to the preview that started it.
        if (mScenarioType.equals(Scenario.ScenarioType.PREVIEW)) {
            processFinish();
        } else {
            // 포인트, 코인 정보 전달
            Intent intent = new Intent();

            // When result data from the base class exists, it replaces the running totals; coins
            // are the accuracy coin plus the learn coin.
            if (mPostResultData != null) {
                mObtainedPoint = mPostResultData.getPoint();
                mObtainedCoin = mPostResultData.getAccuracyCoin() + mPostResultData.getLearnCoin();
            }

            intent.putExtra("point", mObtainedPoint);
            intent.putExtra("coin", mObtainedCoin);

            setResult(RESULT_OK, intent);

            // finish() only schedules the close, so sendResultToTutor still runs after it.
            finish();

            sendResultToTutor(null);
        }
    }

    @Override
    protected void release() {
        // Callbacks are removed first so the scenario cannot start a new step while speech and
        // playback are being stopped.
        super.release();

        if (mScenario != null) {
            mScenario.removeAllCallbacks();
        }

        cancelSpeech();
        stopLearn();
        onChangeVerticalMarqueeTextView(false);
    }

    @Override
    protected void initExtras() {
        if (getIntent() != null) {
            // The mode is parsed before super.initExtras, so the rest of the setup already sees
            // the chosen scenario type.
            mScenarioType = Scenario.ScenarioType.getEnum(getIntent().getStringExtra("mode"));
        }

        super.initExtras();
    }

    @Override
    protected void initRecognizerUI() {
        // Created before initExtras and initControl; startSpeech only records when this wrapper is
        // non-null.
        mRecognizerUI = new RecognizerUIWrapper(this);
    }

    @Override
    protected void initControl() {
        super.initControl();

        setActionBarTitleCenter();
        setActionBarTransparent();

        ((Toolbar) mToolbar).setNavigationIcon(R.drawable.btn_back);

        // marquee 비활성화
        onChangeVerticalMarqueeTextView(false);

        // The preview gets the listen buttons and the mode launchers; every other mode gets the
        // play and voice controls.
        if (mScenarioType.equals(Scenario.ScenarioType.PREVIEW)) {
            // Listen control
            initListenControlLayout();
        } else {
            // Learn control
            initLearnControlLayout();
        }

        // content listview
        mListContent = (ListView) findViewById(R.id.list_content);

        // The adapter is told the mode before it receives any items, so it can lay out rows for
        // that mode.
        mLearnAdapter = new ReadingLearnAdapter(this);
        mLearnAdapter.setScenarioType(mScenarioType);

        mListContent.setAdapter(mLearnAdapter);

        // tip popup
        findViewById(R.id.btn_tip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTipPopup();
            }
        });

        // State -1 makes the btn_play handler ignore taps until updateControl has built the items
        // and set state 0.
        setState(-1);
    }

    @Override
    protected void updateControl() {
        super.updateControl();

        // With no part or no content groups nothing is built, so the state stays -1 and play stays
        // disabled.
        if (mPart == null || mPart.getContentGroups() == null || mPart.getContentGroups().size() <= 0) {
            return;
        }

        // The list is reused and cleared so that makeLearnItems fills it from scratch each time
        // this runs.
        if (mLearnItems == null) {
            mLearnItems = new ArrayList<LearnItem>();
        }
        mLearnItems.clear();

        makeLearnItems();

        if (mLearnItems != null) {
            // Collects one item per non-image content of every non-title group, in group order;
            // the title item is kept apart so it can be placed first.
            ArrayList<LearnItem> learnItems = new ArrayList<LearnItem>();
            // Title, Body(text)만 따로 모은다
            LearnItem titleLearnItem = null;
            Content imgContent = null;
            boolean isExistTip = false;

            for (LearnItem item : mLearnItems) {
                // The tip button appears if any group has a non-empty tip id string, even though
                // showTipPopup only reads the last item's group.
                if (item.getGroup().getTipIDListToString() != null && item.getGroup().getTipIDListToString().length() != 0) {
                    isExistTip = true;
                }

                // If there are several title groups, the last one wins. Whether the title comes
                // before or after the images, it ends up holding the last image seen in the loop:
                // an earlier image is attached when the title arrives, and each later image
                // overwrites it.
                if (item.getGroupType().equals(ContentGroup.GroupType.TITLE)) {
                    titleLearnItem = item;

                    if (imgContent != null) {
                        titleLearnItem.setImageContent(imgContent);
                    }

                } else {
                    ArrayList<Content> contents = item.getGroup().getContents();
                    ContentGroup group = item.getGroup();

                    if (contents.size() > 0) {
                        for (Content content : contents) {
                            if (content.getContentType().equals(Content.ContentType.Image)) {
                                imgContent = content;
                                if (titleLearnItem != null) {
                                    titleLearnItem.setImageContent(imgContent);
                                }
                            } else {
                                // The sequence 0 is a placeholder that is renumbered below; the
                                // group's tip id string is copied into each sub-item.
                                LearnItem subItem = new LearnItem(content, item.getGroupType(), 0, group.getTipIDListToString());
                                learnItems.add(subItem);
                            }
                        }
                    }
                }
            }

            ArrayList<LearnItem> items = new ArrayList<LearnItem>();
            // Sequences are assigned in display order: with a title and three sentences the title
            // gets 0 and the sentences 1 to 3; without a title the sentences start at 0.
            int sequence = 0;
            String totalContents = "";

            // set title LearnItem
            if (titleLearnItem != null) {
                titleLearnItem.setSequence(sequence);
                items.add(titleLearnItem);

                sequence++;

                // Only the title gets a newline and the sentences are joined with no separator, so
                // title "T" with sentences "A" and "B" gives "T\nAB" for the marquee text.
                totalContents += titleLearnItem.getTxtContent().getTranslateContent() + "\n";

                // Languages are set on the title content only, after its text has been read;
                // content items keep whatever languages they already had.
                titleLearnItem.getTxtContent().setTranslateLanguage(mTransLang);
                titleLearnItem.getTxtContent().setSourceLanguage(mSourceLang);
            }

            // set content
            if (learnItems != null) {
                for (LearnItem item : learnItems) {
                    item.setSequence(sequence);
                    sequence++;

                    items.add(item);
                    totalContents += item.getTxtContent().getTranslateContent();
                }
            }

            setAllContents(totalContents);

            // From here on, mLearnItems is the flattened list, so indexes used by the listen
            // chain, the scenario and setSelection refer to these rows; image contents are not
            // part of it.
            mLearnItems = items;

            String title = "";

            // Only practice modes get a scenario and a " / mode" title suffix; in preview
            // mScenario is never created here.
            if (!mScenarioType.equals(Scenario.ScenarioType.PREVIEW)) {
                title = " / " + mScenarioType.getTitle();
                initScenario();
            }

            mLearnAdapter.setLearnItems(mLearnItems);
            setTitle(mPartType.getTitle() + title);

            if (isExistTip) {
                findViewById(R.id.btn_tip).setVisibility(View.VISIBLE);
            }

            // State 0 enables btn_play now that items exist.
            setStartTutorialAnimation(true);
            setState(0);
        }
    }

    private void initListenControlLayout() {
        // The preview hides the learn and voice layouts and starts with only "listen all" visible;
        // onChangePlayState swaps it with the stop button.
        findViewById(R.id.layout_learn_control).setVisibility(View.GONE);
        findViewById(R.id.layout_listen_control).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_voice).setVisibility(View.GONE);

        // Listen control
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
            public void onClick(View view) {
                stopListenContent();
            }
        });

        // Each practice button opens a new instance of this activity for the same book, chapter
        // and part with a different mode. Request codes 110 to 112 are handled together in
        // onActivityResult to add up the child's point and coin.
        findViewById(R.id.btn_echoing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ReadingLearnActivity.this, ReadingLearnActivity.class);
                intent.putExtra("mode", Scenario.ScenarioType.ECHO.toString());
                intent.putExtra("bookUID", mBookID);
                intent.putExtra("bookType", mBookType);
                intent.putExtra("chapterUID", mChapterID);
                intent.putExtra("partUID", mPartUID);
                intent.putExtra("partType", mPart.getPartType().toString());
                intent.putExtra("sequence", mPart.getSequence());

                startActivityForResult(intent, 110);
            }
        });

        findViewById(R.id.btn_shadowing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ReadingLearnActivity.this, ReadingLearnActivity.class);
                intent.putExtra("mode", Scenario.ScenarioType.SHADOW.toString());
                intent.putExtra("bookUID", mBookID);
                intent.putExtra("bookType", mBookType);
                intent.putExtra("chapterUID", mChapterID);
                intent.putExtra("partUID", mPartUID);
                intent.putExtra("partType", mPart.getPartType().toString());
                intent.putExtra("sequence", mPart.getSequence());

                startActivityForResult(intent, 111);
            }
        });

        findViewById(R.id.btn_reading).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ReadingLearnActivity.this, ReadingLearnActivity.class);
                intent.putExtra("mode", Scenario.ScenarioType.READ.toString());
                intent.putExtra("bookUID", mBookID);
                intent.putExtra("bookType", mBookType);
                intent.putExtra("chapterUID", mChapterID);
                intent.putExtra("partUID", mPartUID);
                intent.putExtra("partType", mPart.getPartType().toString());
                intent.putExtra("sequence", mPart.getSequence());

                startActivityForResult(intent, 112);
            }
        });

        findViewById(R.id.btn_translator).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_translator).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent("com.hello.tutor.TRANSLATOR");
                i.addCategory(Intent.CATEGORY_DEFAULT);
                startActivity(i);
            }
        });

        findViewById(R.id.btn_show_translation).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_show_translation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTranslationPopup();
            }
        });
    }

    private void initLearnControlLayout() {
        findViewById(R.id.layout_listen_control).setVisibility(View.GONE);
        findViewById(R.id.layout_learn_control).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_voice).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_wcpm).setVisibility(View.GONE);
        findViewById(R.id.btn_listen).setVisibility(View.GONE);

        // The listen button starts hidden and unselected; onChangeListenUI shows it only in shadow
        // and read modes while voice input is off.
        mBtnListen = (TextView) findViewById(R.id.btn_listen);
        mBtnListen.setSelected(false);

        // Echo records through the microphone layout and its meters, shadow through the record
        // layout, and read uses the microphone layout plus the WCPM button and the speed radio
        // group.
        if (mScenarioType.equals(Scenario.ScenarioType.ECHO)) {
            findViewById(R.id.layout_recognize).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_record).setVisibility(View.GONE);

            mLayoutVoice = findViewById(R.id.layout_recognize);
            mBtnVoice = findViewById(R.id.btn_mic);

            mDecibelMeterLeft = (ProgressBar) findViewById(R.id.progress_left);
            mDecibelMeterRight = (ProgressBar) findViewById(R.id.progress_right);

        } else if (mScenarioType.equals(Scenario.ScenarioType.SHADOW)) {
            findViewById(R.id.layout_recognize).setVisibility(View.GONE);
            findViewById(R.id.layout_record).setVisibility(View.VISIBLE);
            mBtnListen.setText(R.string.title_listen_voice);

            mLayoutVoice = findViewById(R.id.layout_record);
            mBtnVoice = findViewById(R.id.btn_record);

            mDecibelMeterLeft = (ProgressBar) findViewById(R.id.progress_rec_left);
            mDecibelMeterRight = (ProgressBar) findViewById(R.id.progress_rec_right);

        } else if (mScenarioType.equals(Scenario.ScenarioType.READ)) {
            findViewById(R.id.btn_setting).setVisibility(View.GONE);
            findViewById(R.id.layout_recognize).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_record).setVisibility(View.GONE);
            mBtnListen.setText(R.string.title_listen_read);

            mLayoutVoice = findViewById(R.id.layout_recognize);
            mBtnVoice = findViewById(R.id.btn_mic);

            mDecibelMeterLeft = (ProgressBar) findViewById(R.id.progress_left);
            mDecibelMeterRight = (ProgressBar) findViewById(R.id.progress_right);

            findViewById(R.id.btn_show_wcpm).setSelected(false);
            findViewById(R.id.btn_show_wcpm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showReadResultPopup();
                }
            });

            // The checked radio button maps to a marquee speed, and any id other than btn_2nd or
            // btn_3rd falls back to MARQUEE_SPEED_100.
            RadioGroup btnGroup = (RadioGroup) findViewById(R.id.btn_group);
            btnGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int id) {
                    int speed = MARQUEE_SPEED_100;

                    switch (id) {
                        case R.id.btn_2nd:
                            speed = MARQUEE_SPEED_200;
                            break;
                        case R.id.btn_3rd:
                            speed = MARQUEE_SPEED_300;
                            break;
                        default:
                            break;
                    }

                    setMarqueeSpeed(speed);
                }
            });
        }

        // Starting with false makes shadow and read show the voice layout and hide the listen
        // button; echo is not affected by this call.
        onChangeListenUI(false);

        // for center-to-left
        if (mDecibelMeterLeft != null) {
            // Rotating the left meter 180 degrees makes both meters fill outward from the centre.
            mDecibelMeterLeft.setRotation(180);
        }

        findViewById(R.id.btn_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap toggles the selected state, and that state then chooses between starting
                // and stopping the scenario, which is also what isPlaying reports.
                if (mBtnListen.isSelected() || mState == -1) {
                    return;
                }

                v.setSelected(!v.isSelected());

                if (v.isSelected()) {
                    playLearn();
                } else {
                    stopLearn();
                }
            }
        });

        // This only toggles the button's look; recordings are started by the scenario through
        // MSG_RECORD_START, not by this button.
        findViewById(R.id.btn_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setSelected(!view.isSelected());
            }
        });
    }

    /**
     * Each scenario gets the adapter, the part and the shared listener; for preview no branch
     * matches and mScenario stays unset.
     */
    private void initScenario() {
        if (mScenarioType.equals(Scenario.ScenarioType.ECHO)) {
            mScenario = new ScenarioReadingEcho(this, mLearnAdapter, mPart, mScenarioListener);

        } else if (mScenarioType.equals(Scenario.ScenarioType.SHADOW)) {
            mScenario = new ScenarioReadingShadow(this, mLearnAdapter, mPart, mScenarioListener);

        } else if (mScenarioType.equals(Scenario.ScenarioType.READ)) {
            mScenario = new ScenarioReadingRead(this, mLearnAdapter, mPart, mScenarioListener);
        }
    }

    /**
     * startSpeech returns early when this is false, so once play is stopped, a late record request
     * from the scenario does not open the recorder.
     */
    public boolean isPlaying() {
        if (mScenarioType.equals(Scenario.ScenarioType.PREVIEW)) {
            return findViewById(R.id.btn_stop_listen).getVisibility() == View.VISIBLE;
        }

        return findViewById(R.id.btn_play).isSelected();
    }

    /**
     * Turns scenario messages into UI actions: completion ends the run (shadow skips
     * completeLearn), a record request starts a fresh non-retry recording for the given item, and
     * a focus message scrolls the list to the given Integer row.
     */
    private Scenario.ScenarioListener mScenarioListener = new Scenario.ScenarioListener() {
        @Override
        public void result(Object data) {
        }

        @Override
        public void setMessage(int msg, Object data) {
            if (msg == Scenario.MSG_COMPLETE) {
                if (!mScenarioType.equals(Scenario.ScenarioType.SHADOW)) {
                    if (mScenarioType.equals(Scenario.ScenarioType.READ)) {
                        // Read mode shows the WCPM popup right away; echo plays the end animation;
                        // both first stop the voice UI, playback and speech.
                        completeLearn();
                        showReadResultPopup();
                    } else if (mScenarioType.equals(Scenario.ScenarioType.ECHO)) {
                        completeLearn();
                        setEndTutorialAnimation(true);
                    } else {
                        completeLearn();
                    }
                }

                // Every mode, shadow included, moves to state -2 on completion.
                setState(-2);
            } else if (msg == Scenario.MSG_RECORD_START) {
                startSpeech((LearnItem) data, false);
            } else if (msg == Scenario.MSG_FOCUS_POSITION) {
                mListContent.setSelection((Integer) data);
            }
        }
    };

    // Listen
    private void startListenContent() {
        // Switches the preview buttons to the playing state and rewinds to the first item. The
        // first item is spoken 200 ms later, after the list has been reset to the top.
        onChangePlayState(true);

        mCurrentContentIdx = 0;

        mListContent.setSelection(0);
        mListContent.scrollTo(0, 0);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                nextListenContent();
            }
        }, 200);
    }

    private void nextListenContent() {
        // The chain stops once the buttons are back in their idle state, so a delayed post still
        // pending after stop does nothing.
        if (findViewById(R.id.btn_all_listen).getVisibility() == View.VISIBLE || findViewById(R.id.btn_stop_listen).getVisibility() == View.GONE) {
            return;
        }

        // Running past the last item resets the index, the row and the buttons through
        // stopListenContent.
        if (mLearnItems.size() <= mCurrentContentIdx) {
            stopListenContent();
        } else {
            final LearnItem item = mLearnItems.get(mCurrentContentIdx);

            String transContent = item.getTxtContent().getTranslateContent();

            String transLang = getTransLang();

            // gender
            int idx = item.getTxtContent().getSpeakerIdx();
            DTTSManager.SpeakerType speakerType = item.getTxtContent().getSpeakerType();
            if (speakerType.equals(DTTSManager.SpeakerType.UNKNOWN)) {
                if (idx % 2 == 0) {
                    speakerType = DTTSManager.SpeakerType.W;
                } else {
                    speakerType = DTTSManager.SpeakerType.M;
                }
            }

            // The row is marked as playing and selected before speaking, and the callback clears
            // the mark afterwards.
            item.setIsTtsPlaying(true);
            mLearnAdapter.setSelection(mCurrentContentIdx);
            mLearnAdapter.notifyDataSetChanged();

            LogUtil.d(TAG, "nextListenContent");

            // The next item is queued 500 ms after the callback on the main looper, and only when
            // the callback passes non-null data; null data ends the chain without advancing.
            LearnPlayer.speakTTS(transContent, transLang, speakerType, getTtsSpeed(), new Utils.Callback() {
                @Override
                public void result(Object data) {
                    item.setIsTtsPlaying(false);
                    mLearnAdapter.notifyDataSetChanged();

                    if (data != null) {
                        mCurrentContentIdx++;

                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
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

    private void stopListenContent() {
        // The index is bounds-checked because stop can be called after the last item, when it
        // already equals the list size.
        if (mCurrentContentIdx < mLearnItems.size()) {
            LearnItem item = mLearnItems.get(mCurrentContentIdx);
            item.setIsTtsPlaying(false);

            mLearnAdapter.notifyDataSetChanged();
        }

        mCurrentContentIdx = 0;

        onChangePlayState(false);

        // TTS is stopped last, after the row flag and the buttons have been reset.
        LearnPlayer.stopTTS();
    }

    @Override
    public void playLearn() {
        // Clears per-item results in the adapter and restarts the scenario from index 0 over the
        // flattened items.
        if (mLearnAdapter != null) {
            mLearnAdapter.resetItems();
        }
        mCurrentContentIdx = 0;
        mScenario.startScenario(mLearnItems);

        setStartTutorialAnimation(false);

        if (mScenarioType.equals(Scenario.ScenarioType.READ)) {
            onChangeVerticalMarqueeTextView(true);
        }
    }

    @Override
    public void playLearn(int idx) {
        // Only echo and shadow can start from a tapped row; the play button is selected so that
        // isPlaying lets the recording requests through.
        if (mScenarioType.equals(Scenario.ScenarioType.ECHO) || mScenarioType.equals(Scenario.ScenarioType.SHADOW)) {
            findViewById(R.id.btn_play).setSelected(true);
            mCurrentContentIdx = idx;
            mScenario.nextScenarioAt(mLearnItems, idx);

            setStartTutorialAnimation(false);
        }
    }

    @Override
    public void stopLearn() {
        // The scenario is disabled rather than dropped, so playLearn can restart it; mScenario is
        // null-checked because release calls this even when no scenario exists.
        onChangeVoiceUI(false);
        findViewById(R.id.btn_play).setSelected(false);

        if (mScenario != null) {
            mScenario.setEnabled(false);
        }

        if (mLearnAdapter != null) {
            mLearnAdapter.resetTTSItems();
        }

        LearnPlayer.stopTTS();
        LearnPlayer.stopVoice();

        // Read mode ends its single long recording with stopSpeech and hides the marquee; the
        // other modes cancel the recording.
        if (!mScenarioType.equals(Scenario.ScenarioType.READ)) {
            cancelSpeech();
        } else {
            stopSpeech();
            onChangeVerticalMarqueeTextView(false);
        }

        // Going back to state 0 lets btn_play start again.
        setState(0);
    }

    /**
     * Unlike stopLearn, this leaves the scenario enabled and the state unchanged; the listener
     * sets state -2 right after it.
     */
    private void completeLearn() {
        onChangeVoiceUI(false);
        findViewById(R.id.btn_play).setSelected(false);

        LearnPlayer.stopTTS();
        LearnPlayer.stopVoice();
        stopSpeech();
    }

    @Override
    protected void setState(int state) {
        // The base call stores the state in mState. State 2 is set by onReady once the recognizer
        // is ready and lights the voice UI. State -2 follows completion: echo unselects play and
        // read highlights the WCPM button.
        super.setState(state);

        switch (mState) {
            case 2:
                onChangeVoiceUI(true);
                break;
            case -2:
                if (mScenarioType.equals(Scenario.ScenarioType.ECHO)) {
                    findViewById(R.id.btn_play).setSelected(false);
                }

                if (mScenarioType.equals(Scenario.ScenarioType.READ)) {
                    findViewById(R.id.btn_show_wcpm).setSelected(true);
                }
                break;
            default:
                break;
        }
    }

    // Retrieve reading content
    private String makeReadContent() {
        String strContent = "";

        for (LearnItem item : mLearnItems) {
            if (item.getGroupType().equals(ContentGroup.GroupType.TITLE)) {
                mContentTitle = item.getTxtContent().getTranslateContent();
                continue;
            }

            Content txtContent = item.getTxtContent();
            strContent += txtContent.getTranslateContent() + " ";
        }

        return strContent;
    }

    /**
     * Splits one recognition result over the items: each non-title item takes as many entries from
     * the word, score and stress arrays as its text has whitespace-separated words, using a
     * running offset. With items "a b" and "c d e", the first gets indexes 0 to 1 and the second 2
     * to 4. The recognizer arrays must hold at least as many entries as the total word count.
     */
    private boolean makeReadResult(RecognizeData result) {
        mReadResultData = result;

        ArrayList<String> words = result.getArrWord();
        ArrayList<Integer> scores = result.getArrScore();
        ArrayList<Integer> stresses = result.getArrStress();

        boolean ok = false;

        if (words != null && words.size() > 0) {
            int offset = 0;

            for (int i = 0; i < mLearnItems.size(); i++) {
                LearnItem item = mLearnItems.get(i);
                if (item.getGroupType().equals(ContentGroup.GroupType.TITLE)) {
                    continue;
                }

                RecognizeData recognizeData = new RecognizeData();

                Content txtContent = item.getTxtContent();
                String strContent = txtContent.getTranslateContent();
                recognizeData.setSourceContent(strContent);
                // Source and result content are both set to the item's own text, and only the
                // per-word arrays come from the recognizer.
                recognizeData.setResultContent(strContent);

                if (strContent != null && strContent.length() > 0) {
                    String[] split = strContent.toString().split("\\s+");

                    // split array 기준으로 score array 재생성
                    ArrayList<String> arrWord = new ArrayList<String>();
                    ArrayList<Integer> arrScore = new ArrayList<Integer>();
                    ArrayList<Integer> arrStress = new ArrayList<Integer>();

                    for (int s = 0;s < split.length;s++) {
                        arrWord.add(words.get(offset));
                        arrScore.add(scores.get(offset));
                        arrStress.add(stresses.get(offset));
                        offset++;
                    }

                    recognizeData.setArrWord(arrWord);
                    recognizeData.setArrScore(arrScore);
                    recognizeData.setArrStress(arrStress);
                }

                item.setRecognizeData(recognizeData);
            }

            if (mReadResultData != null) {
                // result
                int totalTime = Math.round(mReadResultData.getRecordingTime() / 1000.0f);
                int correctWord = 0;

                for (int score : mReadResultData.getArrScore()) {
                    if (score >= InputUtil.BASE_SCORE) {
                        correctWord++;
                    }
                }

                mReadResultData.setCorrectCount(correctWord);
                mReadResultData.setWcpm(correctWord / (totalTime / 60.0f));
            }
            // The result counts as made only when the recognizer returned at least one word;
            // otherwise the items are left untouched.
            ok = true;
        }

        return ok;
    }

    /**
     * Builds the recording path from a UID of book, chapter, part type and an extra part. Echo
     * uses the spoken text, so each sentence has its own file, while shadow and read use the mode
     * name, so every item in those modes maps to one path. That is why the listen button can pass
     * "" and still find the recording.
     */
    public String getVoiceFile(String content) {
        String chapterID = mPart.getChapterID();
        String extra = content;

        if (mScenarioType.equals(Scenario.ScenarioType.SHADOW) || mScenarioType.equals(Scenario.ScenarioType.READ)) {
            extra = mScenarioType.toString();
        }

        return FileCache.makeVoiceRecordFilePath(this, Utils.makeUID(mBookID + chapterID + mPartType.toString() + extra));
    }

    public void startSpeech(final LearnItem item, final boolean isRetry) {
        // The play check comes before the retry logic, so stopping play also stops further
        // retries.
        if (!isPlaying()) {
            return;
        }

        if (!isRetry) {
            mSpeechRetryCount = 0;
        } else {
            mSpeechRetryCount++;

            // When the limit is reached the scenario moves past this item instead of recording
            // again.
            if (mSpeechRetryCount >= MAX_SPEECH_RETRY) {
                mScenario.skipScenario();
                return;
            }
        }

        if (item == null || item.getTxtContent() == null) {
            return;
        }

        String content = item.getTxtContent().getTranslateContent();

        if (mScenarioType.equals(Scenario.ScenarioType.READ)) {
            // Read mode always records the whole passage, whatever item the scenario passed in.
            content = makeReadContent();
        }

        // The shared meters are bound to this item's AudioUI so that progressMeter can drive them
        // through the item.
        item.getAudioUI().setSpeechUI(mDecibelMeterLeft, mDecibelMeterRight);

        // Shadow and read only record; echo also gets a recognition result for each sentence.
        final boolean onlyRecord = mScenarioType.equals(Scenario.ScenarioType.SHADOW) || mScenarioType.equals(Scenario.ScenarioType.READ);
        final String fullPath = getVoiceFile(content);

        if (mRecognizerUI != null) {
            mRecognizerUI.startRecord(fullPath, content, item, onlyRecord, new EtriRecognizerWrapper.RecognizerListener() {
                @Override
                public void result(final Object data, final boolean isError) {
                    final LearnItem speechItem = item;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Every result first turns the voice UI off, which also shows the
                            // listen button again in shadow and read.
                            onChangeVoiceUI(false);

                            // Shadow returns here without using the result; its answer was already
                            // given to the scenario in onReady.
                            if (onlyRecord && !mScenarioType.equals(Scenario.ScenarioType.READ)) {
                                return;
                            }

                            RecognizeData result = (RecognizeData) data;
                            // A non-null result carries the item it belongs to as extra data;
                            // without data the item that started the recording is used for the
                            // retry.
                            LearnItem item = data != null ? (LearnItem) result.getExtraData() : speechItem;

                            if (data != null) {
                                if (mScenarioType.equals(Scenario.ScenarioType.READ)) {
                                    // Read accepts the recording when it lasts at least 70% of the
                                    // minimum time. With a 60,000 ms minimum, 45,000 ms gives 75%
                                    // and is accepted, while 40,000 ms gives 66% and is passed to
                                    // the scenario as a null answer. Accepted recordings are
                                    // credited to the first row.
                                    long percentage = result.getRecordingTime() * 100 / result.getMinRecordTime();
                                    LogUtil.d(TAG, "Min : " + String.valueOf(result.getMinRecordTime()) + ", rec time : " + String.valueOf(result.getRecordingTime()) + ", per : " + String.valueOf(percentage));

                                    if (percentage >= 70) {
                                        item = mLearnItems.get(0);

                                        addLearnResult(item, 1);
                                    }
                                    else
                                        item = null;
                                    mScenario.addAnswer(item);

                                    cancelSpeech();
                                    return;
                                } else {
                                    if (!isError) {
                                        LogUtil.d(TAG, "Result : " + result.toString());

                                        // -- 음성 url 저장
                                        Content audioContent = new Content();
                                        audioContent.setContentType(Content.ContentType.Audio);
                                        audioContent.setSourceContent(fullPath);
                                        item.setAudioContent(audioContent);

                                        item.setRecognizeData(result);
                                        item.setIsSpeeching(false);
                                        item.setIsTtsPlaying(false);

                                        mScenario.addAnswer(item);
                                        mLearnAdapter.notifyDataSetChanged();

                                        if (mScenarioType.equals(Scenario.ScenarioType.ECHO)) {
                                            // Only echo records a learn result here, 1 for a
                                            // correct sentence and 0 otherwise.
                                            addLearnResult(item, result.isCorrect() ? 1 : 0);
                                        }

                                        return;
                                    }
                                }
                            }

                            // Reached on a missing result or a recognizer error. Non-read modes
                            // retry, and that retry counts toward MAX_SPEECH_RETRY. The
                            // louder-retry toast is shown in every case, read mode included.
                            if (!mScenarioType.equals(Scenario.ScenarioType.READ)) {
                                // retry
                                startSpeech(item, true);
                            }

                            Toast.makeText(ReadingLearnActivity.this, getString(R.string.guide_retry_louder), Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void progressMeter(Object meterData) {
                }

                @Override
                public void progressMeter(final Object meterData, final Object data) {
                    // Meter updates go through the item's AudioUI on the UI thread; updates that
                    // carry no item are dropped.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (data != null) {
                                LearnItem item = (LearnItem) data;
                                AudioUI ui = item.getAudioUI();

                                if (ui != null) {
                                    ui.setSpeechValue((Integer) meterData);
                                }
                            }
                        }
                    });
                }

                @Override
                public void progressData(double[] decibel, double[] spectrum) {
                }

                @Override
                public void onReady(int result) {
                    // A ready value of 100 or more enters state 2. On the first attempt in echo
                    // and shadow the item is also given to the scenario as an answer here, before
                    // any result arrives.
                    if (result >= 100) {
                        setState(2);

                        item.setIsTtsPlaying(false);

                        if (!isRetry && !mScenarioType.equals(Scenario.ScenarioType.READ)) {
                            mScenario.addAnswer(item);
                        }
                    }
                }
            });
        }
    }

    /**
     * Only the preview has these buttons; the mode launchers are disabled while the list is being
     * read aloud.
     */
    private void onChangePlayState(boolean isPlay) {
        if (mScenarioType.equals(Scenario.ScenarioType.PREVIEW)) {
            findViewById(R.id.btn_all_listen).setVisibility(isPlay ? View.GONE : View.VISIBLE);
            findViewById(R.id.btn_stop_listen).setVisibility(isPlay ? View.VISIBLE : View.GONE);

            findViewById(R.id.btn_echoing).setEnabled(!isPlay);
            findViewById(R.id.btn_shadowing).setEnabled(!isPlay);
            findViewById(R.id.btn_reading).setEnabled(!isPlay);
        }
    }

    /**
     * The meters are zeroed when input turns off, so no stale level remains. The listen UI is
     * always set to the opposite of the voice UI.
     */
    private void onChangeVoiceUI(boolean isEnable) {
        if (mLayoutVoice != null) {
            mLayoutVoice.setSelected(isEnable);
        }

        if (mBtnVoice != null) {
            mBtnVoice.setSelected(isEnable);
        }

        findViewById(R.id.txt_speech_guide).setVisibility(isEnable ? View.VISIBLE : View.GONE);

        if (mDecibelMeterLeft != null) {
            mDecibelMeterLeft.setEnabled(isEnable);
        }

        if (mDecibelMeterRight != null) {
            mDecibelMeterRight.setEnabled(isEnable);
        }

        // speech decibel reset
        if (!isEnable) {
            if (mDecibelMeterLeft != null) {
                mDecibelMeterLeft.setProgress(0);
            }

            if (mDecibelMeterRight != null) {
                mDecibelMeterRight.setProgress(0);
            }
        }

        onChangeListenUI(!isEnable);
    }

    private void onChangeListenUI(boolean isShow) {
        // Only shadow and read have a listen button, and mLayoutVoice is always bound in those
        // modes, so it is used without a null check. The click listener is registered again on
        // every call.
        if (mScenarioType.equals(Scenario.ScenarioType.SHADOW) || mScenarioType.equals(Scenario.ScenarioType.READ)) {
            mLayoutVoice.setVisibility(isShow ? View.GONE : View.VISIBLE);
            mBtnListen.setVisibility(isShow ? View.VISIBLE : View.GONE);
            mBtnListen.setText(mScenarioType.equals(Scenario.ScenarioType.SHADOW) ? R.string.title_listen_voice : R.string.title_listen_read);

            mBtnListen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // The first tap plays the mode's recording and the second stops it; either way
                    // the button ends unselected and the listen UI stays visible.
                    view.setSelected(!view.isSelected());

                    if (view.isSelected()) {
                        AudioUI playUI = new AudioUI();

                        playUI.setPlayUri(getVoiceFile(""));
                        playUI.setPlayUI(mBtnListen);

                        LearnPlayer.playVoice(ReadingLearnActivity.this, playUI, new Utils.Callback() {
                            @Override
                            public void result(Object data) {
                                view.setSelected(false);
                                onChangeListenUI(true);
                            }
                        });
                    } else {
                        LearnPlayer.stopVoice();
                        onChangeListenUI(true);
                    }
                }
            });
        }
    }

    /**
     * Set only by makeReadResult; showReadResultPopup does nothing while it is null.
     */
    private RecognizeData mReadResultData = null;

    private void onChangeVerticalMarqueeTextView(boolean isShow) {
        // the marquee is always kept hidden, whatever is requested
        isShow = false;

        // The view is looked up on every call because release can reach this after the controls
        // are set up.
        VerticalMarqueeTextView txtMarquee = (VerticalMarqueeTextView) findViewById(R.id.txt_marquee);
        findViewById(R.id.layout_marquee).setVisibility(isShow ? View.VISIBLE : View.GONE);

        if (isShow) {
            ((RadioButton) findViewById(R.id.btn_default)).setChecked(true);
            txtMarquee.setMarqueeSpeed(MARQUEE_SPEED_100);
            txtMarquee.startMarquee();
        } else {
            txtMarquee.stopMarquee();
        }
    }

    private void setMarqueeSpeed(int speed) {
        VerticalMarqueeTextView txtMarquee = (VerticalMarqueeTextView) findViewById(R.id.txt_marquee);
        txtMarquee.setMarqueeSpeed(speed);
    }

    private void setAllContents(String contents) {
        VerticalMarqueeTextView txtMarquee = (VerticalMarqueeTextView) findViewById(R.id.txt_marquee);
        txtMarquee.setText(contents);
    }

    /**
     * Tip ids come from the group of the last item in mLearnItems only; if that group has none, no
     * popup opens.
     */
    private void showTipPopup() {
        if (mLearnItems == null || mLearnItems.size() <= 0) {
            return;
        }

        ArrayList<String> tipIDs = new ArrayList<>();

        LearnItem learnItem = mLearnItems.get(mLearnItems.size() - 1);
        ArrayList<String> arrTip = learnItem.getGroup().getTipIDListToArray();

        if (arrTip != null) {
            tipIDs.addAll(arrTip);
        }

        if (tipIDs == null || tipIDs.size() == 0) {
            return;
        }

        PopupTip popupTip = new PopupTip(this, tipIDs);
        popupTip.show();
    }

    /**
     * Lists every item as one text block: its translate content first, bold at size 15 with a 48
     * dp bottom margin for the title or size 14 with 16 dp otherwise, then its source content in
     * color_04 at size 10.
     */
    private void showTranslationPopup() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(R.layout.popup_dialog_translation);
        dialog.setCancelable(true);

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
            }
        });

        dialog.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        ViewGroup viewGroup = (ViewGroup) dialog.findViewById(R.id.layout_content);

        int fontSize10 = getResources().getDimensionPixelSize(R.dimen.font_size_10);
        int fontSize14 = getResources().getDimensionPixelSize(R.dimen.font_size_14);
        int fontSize15 = getResources().getDimensionPixelSize(R.dimen.font_size_15);

        if (mLearnItems != null && mLearnItems.size() > 0) {
            for (LearnItem item : mLearnItems) {
                TextView txtView = new TextView(dialog.getContext());
                txtView.setTextColor(getResources().getColor(R.color.color_05));
                txtView.setGravity(Gravity.LEFT | Gravity.CENTER);
                txtView.setLineSpacing(getResources().getDimension(R.dimen.unit_dp_size_2), 1);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
                ContentGroup contentGroup = item.getGroup();

                // The translate content gets a trailing newline, so the source content appears on
                // the next line of the same TextView.
                String source = item.getTxtContent().getTranslateContent() + "\n";
                String trans = item.getTxtContent().getSourceContent();

                SpannableString sourceSpan = null;

                if (contentGroup.getGroupType().equals(ContentGroup.GroupType.TITLE)) {
                    sourceSpan = new SpannableString(source);
                    sourceSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, source.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    sourceSpan.setSpan(new AbsoluteSizeSpan(fontSize15, false), 0, source.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    lp.bottomMargin = (int) getResources().getDimension(R.dimen.unit_dp_size_48);
                } else {
                    sourceSpan = new SpannableString(source);
                    sourceSpan.setSpan(new AbsoluteSizeSpan(fontSize14, false), 0, source.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    lp.bottomMargin = (int) getResources().getDimension(R.dimen.unit_dp_size_16);
                }

                SpannableString transSpan = new SpannableString(trans);
                transSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_04)), 0, trans.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                transSpan.setSpan(new AbsoluteSizeSpan(fontSize10, false), 0, trans.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                spanBuilder.append(sourceSpan);
                spanBuilder.append(transSpan);

                txtView.setLayoutParams(lp);
                txtView.setText(spanBuilder, TextView.BufferType.SPANNABLE);

                viewGroup.addView(txtView);
            }

            // The dialog is shown only when there are items; otherwise it is built but never
            // displayed.
            dialog.show();
        }
    }

    private void showReadResultPopup() {
        if (mReadResultData == null) {
            return;
        }

        // A local copy is captured while the title, the counts and the WCPM are still read from
        // the field.
        final RecognizeData resultData = mReadResultData;

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        dialog.setContentView(R.layout.popup_dialog_read_result);
        dialog.setCancelable(true);

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialog.dismiss();
                // Both cancel and close unselect the WCPM button, since state -2 left it selected.
                findViewById(R.id.btn_show_wcpm).setSelected(false);
            }
        });

        dialog.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                findViewById(R.id.btn_show_wcpm).setSelected(false);
            }
        });

        TextView txtTitle = (TextView) dialog.findViewById(R.id.txt_title);
        TextView txtTotalTime = (TextView) dialog.findViewById(R.id.txt_total_read_time);
        TextView txtCorrectWord = (TextView) dialog.findViewById(R.id.txt_correct_read_word);
        TextView txtTotalWord = (TextView) dialog.findViewById(R.id.txt_total_read_word);
        TextView txtResult = (TextView) dialog.findViewById(R.id.txt_result);
        View viewMyWCPM = dialog.findViewById(R.id.img_my_wcpm);
        View viewGoalWCPM = dialog.findViewById(R.id.img_goal_wcpm);
        TextView txtMyWCPM = (TextView) dialog.findViewById(R.id.txt_my_wcpm);
        TextView txtGoalWCPM = (TextView) dialog.findViewById(R.id.txt_goal_wcpm);
        ImageView imgTutor = (ImageView) dialog.findViewById(R.id.img_result_tutor);
        View viewStar = dialog.findViewById(R.id.view_result_star);

        txtTitle.setText("\"" + mContentTitle + "\"");

        // Seconds are shown as minutes and seconds with minutes taken modulo 60, so 125 s gives
        // "02:05".
        int totalTime = Math.round(resultData.getRecordingTime() / 1000.0f);
        int min = (totalTime / 60) % 60;
        int sec = totalTime % 60;
        txtTotalTime.setText(String.format(Locale.getDefault(), "%02d:%02d", min, sec));
        txtCorrectWord.setText(String.valueOf(mReadResultData.getCorrectCount()));
        txtTotalWord.setText(String.valueOf(resultData.getCount()));

        float myWCPM = mReadResultData.getWcpm();
        int goalWCPM = 65;

        txtMyWCPM.setText(String.valueOf((int) myWCPM));
        txtGoalWCPM.setText(String.valueOf(goalWCPM));
        // The goal is met only when WCPM is strictly above 65; exactly 65 gets the try-again text,
        // tutor image and unlit star.
        txtResult.setText(myWCPM > goalWCPM ? R.string.guide_result_good : R.string.guide_result_try_again);
        imgTutor.setImageResource(myWCPM > goalWCPM ? R.drawable.img_tutor_004 : R.drawable.img_tutor_005);
        viewStar.setSelected(myWCPM > goalWCPM);

        // set graph
        float maxWCPM = Math.max(myWCPM, goalWCPM);
        float fillHeight = (getResources().getDimensionPixelOffset(R.dimen.unit_dp_size_200) - getResources().getDimensionPixelOffset(R.dimen.unit_dp_size_40));
        float range = maxWCPM - 0.0f;

        int myWCPMHeight = Math.round((myWCPM - min) / range * fillHeight);
        int goalWCPMHeight = Math.round((goalWCPM - min) / range * fillHeight);

        RelativeLayout.LayoutParams lpMy = (RelativeLayout.LayoutParams) viewMyWCPM.getLayoutParams();
        RelativeLayout.LayoutParams lpGoal = (RelativeLayout.LayoutParams) viewGoalWCPM.getLayoutParams();
        lpMy.height = myWCPMHeight;
        lpGoal.height = goalWCPMHeight;
        viewMyWCPM.setLayoutParams(lpMy);
        viewGoalWCPM.setLayoutParams(lpGoal);

        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 110:
            case 111:
            case 112:
                // 획득코인, 포인트 계산
                if (data != null) {
                    // Totals from several practice runs add up, because each child returns only
                    // its own point and coin.
                    mObtainedPoint += data.getExtras().getInt("point");
                    mObtainedCoin += data.getExtras().getInt("coin");
                }
                break;
            default:
                break;
        }
    }
}
