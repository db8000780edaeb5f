/*
 * Renders a dialogue lesson as a chat-style list, one row per LearnItem, with rows on the left or
 * right by speaker. getView reuses a ViewHolder, resets every child view with initView, then picks
 * a layout by group type. EXAMPLE rows show tutor lines that can be tapped for text-to-speech,
 * USER rows show the learner's line with recording, playback, retry and a scored result badge, and
 * COMPLETE rows show a listen toggle. Click handlers only change flags on the items, or the base
 * class's mIsRetry and mIsListen, and then call notifyDataSetChanged. Each redraw rebuilds the
 * rows from those flags, so the item state is the source of truth for what a row shows.
 */
package com.hello.tutor_ko.activity.learn.dialogue;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hello.tutor_ko.R;
import com.hello.tutor_ko.activity.MainActivity;
import com.hello.tutor_ko.activity.PhotoViewActivity;
import com.hello.tutor_ko.activity.learn.BaseScenarioAdapter;
import com.hello.tutor_ko.activity.learn.scenario.Scenario;
import com.hello.tutor_ko.audio.AudioUI;
import com.hello.tutor_ko.audio.DTTSManager;
import com.hello.tutor_ko.audio.LearnPlayer;
import com.hello.tutor_ko.database.model.Content;
import com.hello.tutor_ko.database.model.ContentGroup;
import com.hello.tutor_ko.database.model.LearnItem;
import com.hello.tutor_ko.file.cache.ImageCacheManager;
import com.hello.tutor_ko.net.protocol.tutor.model.BaseLocalModel;
import com.hello.tutor_ko.net.protocol.tutor.model.UserInfo;
import com.hello.tutor_ko.utils.LanguageManager;
import com.hello.tutor_ko.utils.LogUtil;
import com.hello.tutor_ko.utils.Utils;

import java.util.ArrayList;

/**
 * List adapter for the dialogue screen; the item list, scenario type and the complete, retry and
 * listen flags come from BaseScenarioAdapter.
 */
public class DialogueLearnAdapter extends BaseScenarioAdapter {
    private static final String TAG = "DialogueLearnAdapter";

    /**
     * Drawable resource ID of the learner's chosen avatar (not its index), used as the profile
     * image on USER rows.
     */
    private int mCharacterID;
    private DialogueLearnActivity mParentActivity;
    /**
     * Last COMPLETE item bound in processListen, kept so stopListen can clear its playing flag.
     */
    private LearnItem mListenItem;

    /**
     * Looks up the list view in the parent activity and resolves the learner's avatar once, so
     * every USER row shows the same picture.
     */
    public DialogueLearnAdapter(DialogueLearnActivity parent) {
        mParentActivity = parent;
        mListParent = (ListView) mParentActivity.findViewById(R.id.list_content);

        // choose learn character.
        UserInfo userInfo = BaseLocalModel.getUserInfoFromSerialize();
        // Clamp the saved avatar index into the real tutees (UNKNOWN, the last entry, has no image).
        int characterID = userInfo.getAvatarIndex();
        // Out-of-range indexes are clamped rather than rejected; e.g. with getSize() of 5, an
        // index of 4 or more becomes 3 and -1 becomes 0.
        if (characterID < 0) {
            characterID = 0;
        }
        else if (characterID >= MainActivity.Tutee.getSize() - 1) {
            characterID = MainActivity.Tutee.getSize() - 2;
        }
        // The clamped index is turned into a drawable ID here, so later code passes mCharacterID
        // straight to setImageResource.
        mCharacterID = MainActivity.Tutee.getEnum(characterID).getResID();
    }

    @Override
    public int getCount() {
        // A list that has not been set yet counts as empty rather than failing.
        return mLearnItems == null ? 0 : mLearnItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions past the end give null, which getView treats as "leave the row blank".
        return mLearnItems != null && mLearnItems.size() > position ? mLearnItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same ID.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflates with a null parent, so the layout's root layout parameters are not applied
            // from the list.
            convertView = LayoutInflater.from(mParentActivity).inflate(R.layout.item_dialogue_learn, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        LearnItem item = (LearnItem) getItem(position);
        // A null item leaves the recycled view as it was, because initView is skipped too.
        if (item != null) {
            // Hides every child, so a group type that is not handled below leaves the whole row
            // hidden.
            viewHolder.initView();

            ContentGroup.GroupType groupType = item.getGroupType();
            switch (groupType) {
                case EXAMPLE:
                    viewHolder.processExampleLayout(item);
                    break;
                case USER:
                    viewHolder.processUserLayout(item);
                    break;
                case COMPLETE:
                    viewHolder.processListen(item);
                    break;
            }

            // Only the first row carries the scenario picture, taken from the first image content
            // the activity supplies.
            if (position == 0) {
                final ArrayList<Content> imgContents = mParentActivity.getImageContents();
                if (imgContents != null && imgContents.size() > 0) {
                    viewHolder.mImgPhoto.setVisibility(View.VISIBLE);
                    final ImageView imgView = viewHolder.mImgPhoto;
                    final String imgUrl = imgContents.get(0).getSourceContent();
                    // The callback swaps in the default drawable when loading fails, so the row
                    // never keeps a stale or empty image.
                    ImageCacheManager.loadContentsImage(imgUrl, viewHolder.mImgPhoto, "", false, new ImageCacheManager.ImageLoadListener() {
                        @Override
                        public void result(boolean bSuccess, int content) {
                            if (!bSuccess) {
                                imgView.setImageResource(R.drawable.img_default);
                            }
                            imgView.invalidate();
                        }
                    });

                    // Tapping the photo opens it full screen only in PREVIEW; other scenario types
                    // show the image without a click handler.
                    if (mScenarioType.equals(Scenario.ScenarioType.PREVIEW)) {
                        viewHolder.mImgPhoto.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(mParentActivity, PhotoViewActivity.class);
                                intent.putExtra("photoUri", imgUrl);
                                mParentActivity.startActivity(intent);
                            }
                        });
                    }
                }
            }
        }

        return convertView;
    }

    @Override
    public void startListen() {
        super.startListen();
    }
    @Override
    public void stopListen() {
        super.stopListen();

        if (mListenItem != null) {
            mListenItem.setIsPlaying(false);
            notifyDataSetChanged();
        }
    }

    /**
     * Holds two mirrored sets of views from one layout: the fields ending in Ex are the left-side
     * bubble, the others the right-side bubble. Each process method chooses one set through its
     * isLeft flag and fills only that set.
     */
    private class ViewHolder {
        View mItemView;
        public ImageView mImgPhoto;
        public View mViewEx;
        public ImageView mImgProfileEx;
        public View mViewContentEx;
        public TextView mTxtSrcEx;
        public TextView mTxtTransEx;
        public ImageView mImgResultEx;
        public ImageButton mBtnReplayEx;
        public View mViewSpeechEx;
        public TextView mTxtSpeechEx;
        public ProgressBar mSpeechMeterLeftEx;
        public ProgressBar mSpeechMeterRightEx;
        public View mBtnMicEx;

        public View mViewAnswer;
        public ImageView mImgProfile;
        public View mViewContent;
        public TextView mTxtSrc;
        public TextView mTxtTrans;
        public ImageView mImgResult;
        public ImageButton mBtnReplay;
        public View mViewSpeech;
        public TextView mTxtSpeech;
        public ProgressBar mSpeechMeterLeft;
        public ProgressBar mSpeechMeterRight;
        public View mBtnMic;

        public View mBtnListen;

        public int position;

        public ViewHolder(View convertView) {
            // Guards against a null view, though getView always passes the inflated one.
            if (convertView != null) {
                mItemView = convertView;
                mImgPhoto = (ImageView) convertView.findViewById(R.id.img_photo);

                mViewEx = convertView.findViewById(R.id.layout_ex);
                mImgProfileEx = (ImageView) convertView.findViewById(R.id.img_profile_ex);
                mViewContentEx = convertView.findViewById(R.id.layout_content_ex);
                mTxtSrcEx = (TextView) convertView.findViewById(R.id.txt_src_ex);
                mTxtTransEx = (TextView) convertView.findViewById(R.id.txt_trans_ex);
                mImgResultEx = (ImageView) convertView.findViewById(R.id.img_result_ex);
                mBtnReplayEx = (ImageButton) convertView.findViewById(R.id.btn_replay_ex);
                mViewSpeechEx = convertView.findViewById(R.id.layout_speech_ex);
                mTxtSpeechEx = (TextView) convertView.findViewById(R.id.txt_speech_ex);
                mSpeechMeterLeftEx = (ProgressBar) convertView.findViewById(R.id.progress_left_ex);
                mSpeechMeterRightEx = (ProgressBar) convertView.findViewById(R.id.progress_right_ex);
                mBtnMicEx = convertView.findViewById(R.id.btn_mic_ex);

                mViewAnswer = convertView.findViewById(R.id.layout_answer);
                mImgProfile = (ImageView) convertView.findViewById(R.id.img_profile);
                mViewContent = convertView.findViewById(R.id.layout_content);
                mTxtSrc = (TextView) convertView.findViewById(R.id.txt_src);
                mTxtTrans = (TextView) convertView.findViewById(R.id.txt_trans);
                mImgResult = (ImageView) convertView.findViewById(R.id.img_result);
                mBtnReplay = (ImageButton) convertView.findViewById(R.id.btn_replay);
                mViewSpeech = convertView.findViewById(R.id.layout_speech);
                mTxtSpeech = (TextView) convertView.findViewById(R.id.txt_speech);
                mSpeechMeterLeft = (ProgressBar) convertView.findViewById(R.id.progress_left);
                mSpeechMeterRight = (ProgressBar) convertView.findViewById(R.id.progress_right);
                mBtnMic = convertView.findViewById(R.id.btn_mic);

                mBtnListen = convertView.findViewById(R.id.btn_listen);
            }
        }

        private void initView()
        {
            // Hides the whole row first; each process method shows it again only once it has valid
            // content.
            mItemView.setVisibility(View.GONE);
            mImgPhoto.setVisibility(View.GONE);

            mViewEx.setVisibility(View.GONE);
            mImgProfileEx.setVisibility(View.GONE);
            mViewContentEx.setVisibility(View.GONE);
            mTxtSrcEx.setVisibility(View.GONE);
            mTxtTransEx.setVisibility(View.GONE);
            ((View) mImgResultEx.getParent()).setVisibility(View.VISIBLE);
            // The result badge's parent stays VISIBLE while the badge itself is INVISIBLE, so the
            // badge keeps its space and can be animated in without shifting the bubble.
            mImgResultEx.setVisibility(View.INVISIBLE);
            mBtnReplayEx.setVisibility(View.GONE);
            mViewSpeechEx.setVisibility(View.GONE);

            mViewAnswer.setVisibility(View.GONE);
            mImgProfile.setVisibility(View.GONE);
            mViewContent.setVisibility(View.GONE);
            mTxtSrc.setVisibility(View.GONE);
            mTxtTrans.setVisibility(View.GONE);
            ((View) mImgResult.getParent()).setVisibility(View.VISIBLE);
            mImgResult.setVisibility(View.INVISIBLE);
            mBtnReplay.setVisibility(View.GONE);
            mViewSpeech.setVisibility(View.GONE);

            // The listen button stays hidden unless processListen runs for this row.
            mBtnListen.setVisibility(View.GONE);
        }

        /**
         * Fills a tutor line: picks the side, sets the balloon and tutor picture, finds the text
         * content, wires text-to-speech when allowed and applies the item's display mode.
         */
        private void processExampleLayout(LearnItem item)
        {
            ContentGroup group = item.getGroup();
            // A missing group or empty content list returns before mItemView is shown, so such
            // rows stay hidden.
            if (group == null) {
                return;
            }

            ArrayList<Content> contents = group.getContents();
            if (contents == null || contents.size() == 0) {
                return;
            }
            mItemView.setVisibility(View.VISIBLE);

            // Even speaker indexes go left and odd ones right. Java's % keeps the sign, so -1 % 2
            // is -1 and would fall to the right; negative indexes are forced left below. E.g. 3
            // goes right, while -1 and -2 both go left.
            boolean isLeft = (item.getSpeakerIdx() % 2) == 0;
            if (item.getSpeakerIdx() < 0) {
                isLeft = true;
            }

            final View viewEx = isLeft ? mViewEx : mViewAnswer;
            ImageView imgProfile = isLeft ? mImgProfileEx : mImgProfile;
            View viewContent = isLeft ? mViewContentEx : mViewContent;
            TextView txtBottom = isLeft ? mTxtSrcEx : mTxtSrc;
            TextView txtTop = isLeft ? mTxtTransEx : mTxtTrans;

            int ballonID = isLeft ? R.drawable.background_ballon_tutor_left : R.drawable.background_ballon_tutor_right;
            // Left and right use two fixed tutor pictures, unlike USER rows, which use the
            // learner's avatar.
            int profileID = isLeft ? R.drawable.img_tutor_a : R.drawable.img_tutor_b;
            // Speech playback is offered in PREVIEW, or in EXERCISE only after the scenario is
            // complete.
            boolean isTTSShow = mScenarioType.equals(Scenario.ScenarioType.PREVIEW) || (mScenarioType.equals(Scenario.ScenarioType.EXERCISE) && mIsComplete) ? true : false;

            viewContent.setBackgroundResource(ballonID);
            imgProfile.setVisibility(View.VISIBLE);
            imgProfile.setImageResource(profileID);

            Content txtContent = null;
            ArrayList<Content> cardContents = null;
            // Only text contents are considered. When several qualify, the last one wins as
            // txtContent. In CARD groups, SUB_EXAMPLE texts are collected separately and never
            // become the main line.
            for (Content content: contents) {
                if (content.getContentType().equals(Content.ContentType.Text)) {

                    if (group.getGroupSubType().equals(ContentGroup.GroupSubType.CARD)) {

                        if (content.getFormType().equals(Content.FormType.SUB_EXAMPLE)) {
                           if (cardContents == null) {
                               cardContents = new ArrayList<>();
                           }

                            cardContents.add(content);
                        }
                        else {
                            txtContent = content;
                        }
                    }
                    else {
                        txtContent = content;
                    }
                }
            }

            if (txtContent != null) {
                final String srcContent = txtContent.getSourceContent();

                final CharSequence translateContent;
                // PATTERN groups show the content's styled spannable string in place of the plain
                // translation.
                if (!group.getGroupSubType().equals(ContentGroup.GroupSubType.PATTERN)) {
                    translateContent = txtContent.getTranslateContent();
                }
                else {
                    translateContent = txtContent.getSpannableString();
                }

                LanguageManager.Language.getEnum(mParentActivity.getSourceLang());
                final LanguageManager.Language transLang = LanguageManager.Language.getEnum(mParentActivity.getTransLang());

                final DTTSManager.SpeakerType speakerType = item.getSpeakerType();

                viewEx.setVisibility(View.VISIBLE);
                viewContent.setVisibility(View.VISIBLE);
                // Selected state marks the bubble while its speech is playing; it is read from the
                // item, so a redraw keeps the highlight.
                viewContent.setSelected(item.isTtsPlaying());

                if (isTTSShow) {
                    // The tap sets the item's TTS flag and redraws to highlight the bubble, then
                    // speaks the translated text in the translation language with the item's
                    // speaker voice. The completion callback clears the flag and redraws again.
                    viewEx.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            item.setIsTtsPlaying(true);
                            notifyDataSetChanged();

                            LearnPlayer.speakTTS(translateContent.toString(), transLang.toString(), speakerType, new Utils.Callback() {
                                @Override
                                public void result(Object object) {
                                    item.setIsTtsPlaying(false);
                                    notifyDataSetChanged();
                                }
                            });
                        }
                    });
                }
                else {
                    // Clears any listener a recycled row may still hold, so the bubble does not
                    // speak outside the allowed modes.
                    viewEx.setOnClickListener(null);
                }

                final LearnItem.DisplayMode displayMode = item.getDisplayMode();
                onChangeDisplay(displayMode, srcContent, translateContent, txtTop, txtBottom);
            }
        }

        /**
         * Fills a learner line. While speech input is active it shows only the recording panel;
         * otherwise it shows the scored text, optional playback and retry controls, and the result
         * badge animation.
         */
        private void processUserLayout(LearnItem item)
        {
            ContentGroup group = item.getGroup();
            if (group == null) {
                return;
            }

            ArrayList<Content> contents = group.getContents();
            if (contents == null || contents.size() == 0) {
                return;
            }
            mItemView.setVisibility(View.VISIBLE);

            boolean isLeft = (item.getSpeakerIdx() % 2) == 0;
            if (item.getSpeakerIdx() < 0) {
                isLeft = true;
            }

            final View viewEx = isLeft ? mViewEx : mViewAnswer;
            ImageView imgProfile = isLeft ? mImgProfileEx : mImgProfile;
            View viewContent = isLeft ? mViewContentEx : mViewContent;
            TextView txtBottom = isLeft ? mTxtSrcEx : mTxtSrc;
            TextView txtTop = isLeft ? mTxtTransEx : mTxtTrans;
            final ImageButton btnReply = isLeft ? mBtnReplayEx : mBtnReplay;
            final ImageView imgResult = isLeft ? mImgResultEx : mImgResult;

            int ballonID = isLeft ? R.drawable.background_ballon_correct_left : R.drawable.background_ballon_correct_right;
            // The learner's avatar from the constructor, the same on both sides.
            int profileID = mCharacterID;

            // Playback and retry are offered only in EXERCISE after completion.
            boolean isRetryShow = mScenarioType.equals(Scenario.ScenarioType.EXERCISE) && mIsComplete ? true : false;

            viewContent.setBackgroundResource(ballonID);
            imgProfile.setVisibility(View.VISIBLE);
            imgProfile.setImageResource(profileID);
            viewEx.setVisibility(View.VISIBLE);

            final Content txtContent = item.getTxtContent();
            Content audioContent = item.getAudioContent();
            // The recording panel replaces the text bubble while the item is speeching, so none of
            // the text, playback or badge code below runs.
            if (item.isSpeeching()) {
                processSpeech(item, isLeft);
                viewEx.invalidate();
            }
            else {
                viewContent.setSelected(item.isPlaying());

                if (audioContent != null && isRetryShow) {
                    AudioUI audioUI = item.getAudioUI();
                    // The AudioUI is bound to this bubble and stored as its tag, so the click
                    // handler plays the data for the row it is on now, even after recycling.
                    audioUI.setPlayUI(viewEx);
                    viewEx.setTag(audioUI);
                    viewEx.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final AudioUI playData = (AudioUI) v.getTag();
                            playData.setIsPlay(true);
                            notifyDataSetChanged();

                            // The callback stops the voice player when it receives a non-null
                            // object, then always clears the play flag and redraws.
                            LearnPlayer.playVoice(mParentActivity, playData, new Utils.Callback() {
                                @Override
                                public void result(Object object) {
                                    if (object != null) {
                                        LearnPlayer.stopVoice();
                                    }

                                    playData.setIsPlay(false);
                                    notifyDataSetChanged();
                                }
                            });
                        }
                    });

                    // The retry button is hidden while a retry is already in progress.
                    btnReply.setVisibility(mIsRetry ? View.GONE : View.VISIBLE);
                    btnReply.setTag(item);
                    btnReply.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LearnItem item = (LearnItem) v.getTag();
                            // A retry starts only after completion and when the item is not
                            // recording. It sets mIsRetry, which hides every retry button on the
                            // next redraw, and asks the activity to replay from this item's
                            // sequence.
                            if (mIsComplete && !item.isSpeeching()) {
                                mIsRetry = true;
                                mParentActivity.partScenario(item.getSequence());
                                LogUtil.d(TAG, String.format("Sequence : %d", item.getSequence()));
                            }
                        }
                    });
                }

                if (txtContent != null) {
                    final String srcContent = txtContent.getSourceContent();
                    // Recognition results are turned into coloured text that replaces the
                    // translation when not null; a wrong result also swaps in the red-style
                    // "wrong" balloon.
                    CharSequence scoreContent = mParentActivity.convertResultTextColor(item.getRecognizeData());
                    if (item.getRecognizeData() != null && !item.getRecognizeData().isCorrect()) {
                        viewContent.setBackgroundResource(isLeft ? R.drawable.background_ballon_wrong_left : R.drawable.background_ballon_wrong_right);
                    }

                    CharSequence transContent = scoreContent != null ? scoreContent : txtContent.getTranslateContent();
                    // Redraws the bubble at once, since its background may have just been
                    // replaced.
                    viewEx.invalidate();
                    viewContent.setVisibility(View.VISIBLE);
                    final LearnItem.DisplayMode displayMode = item.getDisplayMode();
                    onChangeDisplay(displayMode, srcContent, transContent, txtTop, txtBottom);
                }

                if (item.isResultAnimation()) {
                    // Starts the badge only when the item has no animation stored yet, so redraws
                    // during the 1.5 s run do not restart it. This path needs recognition data,
                    // because isCorrect is read without a null check.
                    if (item.getResultAnimation() == null) {
                        imgResult.setVisibility(View.VISIBLE);
                        boolean isCorrect = item.getRecognizeData().isCorrect();
                        // Four badge images: good or oops, each in a left and right mirror.
                        int resultID = isLeft ? isCorrect ? R.drawable.img_good_left : R.drawable.img_oops_left
                                : isCorrect ? R.drawable.img_good_right : R.drawable.img_oops_right;
                        imgResult.setImageResource(resultID);

                        setResultAnimation(item, imgResult);
                    }
                }
            }
        }

        private void processListen(LearnItem item) {
            mItemView.setVisibility(View.VISIBLE);
            // Remembers this item so stopListen can reset its playing flag later.
            mListenItem = item;

            mBtnListen.setVisibility(View.VISIBLE);
            // Selected state mirrors the item's playing flag, so the toggle survives redraws.
            mBtnListen.setSelected(item.isPlaying());

            mBtnListen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button works as a toggle; the new selected state decides whether
                    // listening starts or stops.
                    v.setSelected(!v.isSelected());

                    if (v.isSelected()) {

                        mIsListen = true;
                        // Every USER item must have audio content here, since its source is read
                        // without a null check.
                        for (LearnItem item: mLearnItems) {

                            ContentGroup.GroupType groupType = item.getGroupType();
                            if (groupType.equals(ContentGroup.GroupType.USER)) {

                                AudioUI playUI = new AudioUI();
                                playUI.setPlayUri(item.getAudioContent().getSourceContent());
                                playUI.setPlayUI(mBtnListen);
                            }
                        }

                        mParentActivity.playListen();
                    }
                    else {
                        ((TextView) mBtnListen).setText(R.string.title_listen);
                        mParentActivity.stopListen();
                    }

                    // Stores the toggle state on the item, so the next getView shows the same
                    // selection.
                    item.setIsPlaying(v.isSelected());
                }
            });
        }

        /**
         * Shows the recording panel on the given side, binds its level meters to the item's
         * AudioUI and lets the mic button end recording.
         */
        private void processSpeech(final LearnItem item, boolean isLeft) {
            final View viewSpeech = isLeft ? mViewSpeechEx : mViewSpeech;
            TextView txtSpeech = isLeft ? mTxtSpeechEx : mTxtSpeech;
            ProgressBar speechMeterLeft = isLeft ? mSpeechMeterLeftEx : mSpeechMeterLeft;
            ProgressBar speechMeterRight = isLeft ? mSpeechMeterRightEx : mSpeechMeterRight;
            View viewMic = isLeft ? mBtnMicEx : mBtnMic;

            viewSpeech.setVisibility(View.VISIBLE);
            viewSpeech.setSelected(true);

            // Shows the source sentence the learner is meant to say.
            txtSpeech.setText(item.getTxtContent().getSourceContent());
            // The left meter is turned half a turn so it fills in the opposite direction from the
            // right one.
            speechMeterLeft.setRotation(180.f);

            AudioUI ui = item.getAudioUI();
            ui.setSpeechUI(speechMeterLeft, speechMeterRight);

            viewMic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mParentActivity.stopSpeech();
                    item.setIsSpeeching(false);
                }
            });
        }

        /**
         * Writes the line's text by display mode: Source puts the source text on top, Translate
         * puts the translation on top, and All puts the translation on top with the source below.
         * The bottom view stays hidden from initView unless the mode is All.
         */
        private void onChangeDisplay(LearnItem.DisplayMode mode, String strSrc, CharSequence strTrans, TextView txtTop, TextView txtBottom) {
            txtTop.setVisibility(View.VISIBLE);

            switch (mode) {
                case Source: {
                    txtTop.setText(strSrc);
                    break;
                }
                case Translate: {
                    txtTop.setText(strTrans);
                    break;
                }
                case All: {
                    txtBottom.setVisibility(View.VISIBLE);
                    txtTop.setText(strTrans);
                    txtBottom.setText(strSrc);
                    break;
                }
            }
        }

        /**
         * Pops the result badge in, holds it, then shrinks it away. The scale-up runs 0 to 500 ms
         * and the scale-down 1000 to 1500 ms, both from the view's centre.
         */
        private void setResultAnimation(final LearnItem item, final View view) {
            // true makes every child share the set's interpolator, so both scales speed up toward
            // their ends.
            AnimationSet animationSet = new AnimationSet(true);

            Animation animationScaleUp = new ScaleAnimation(0.f, 1.f, 0.f, 1.f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animationScaleUp.setDuration(500);
            animationSet.addAnimation(animationScaleUp);

            Animation animationScaleDown = new ScaleAnimation(1.f, 0.f, 1.f, 0.f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animationScaleDown.setDuration(500);
            animationScaleDown.setStartOffset(1000);
            animationSet.addAnimation(animationScaleDown);

            // Keeps the final, zero-scale frame after the set ends instead of snapping back to
            // full size.
            animationSet.setFillAfter(true);
            animationSet.setInterpolator(new AccelerateInterpolator());
            view.startAnimation(animationSet);

            animationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    item.setIsResultAnimation(false);
                    item.setResultAnimation(null);
                    view.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            // Storing the set on the item is what makes the null check in processUserLayout skip
            // restarting the badge while it runs.
            item.setResultAnimation(animationSet);
        }

    }

}
