/*
 * Runs a rebuild-the-answer quiz in two modes: in word quizzes the learner taps letter tiles into
 * a single row of slots, and in sentence quizzes taps word tiles into a grid of slots.
 * loadPartData gathers and shuffles up to ten learn items in the background and then hands control
 * to updateControl, after which resetExample lays out slots and tiles for the item on the current
 * pager page. Each tap calls moveTextView to animate a tile into the next free slot, and the
 * delete button animates the most recently placed tile back. Filling the last slot runs
 * onCorrectAnswerConfirm, which grades, plays feedback, changes state and records the result.
 * mCorrectIdx, mArrSelectTextView and mArrCorrect are the shared state these steps keep in step.
 */
package com.hello.tutor_ko.activity.learn.quiz;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hello.tutor_ko.R;
import com.hello.tutor_ko.application.TutorApp;
import com.hello.tutor_ko.audio.LearnPlayer;
import com.hello.tutor_ko.database.DatabaseController;
import com.hello.tutor_ko.database.model.Content;
import com.hello.tutor_ko.database.model.ContentGroup;
import com.hello.tutor_ko.database.model.LearnItem;
import com.hello.tutor_ko.database.model.Part;
import com.hello.tutor_ko.utils.InputUtil;
import com.hello.tutor_ko.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.TreeMap;

/**
 * mLearnItems, mPager, mQuizType, mState, mPart and the state and result calls are not declared
 * here and come from BaseQuizActivity; this class supplies loading, layout, tile movement and
 * grading.
 */
public class QuizSearchTypeActivity extends BaseQuizActivity {

    /**
     * Correct or wrong mark shown after grading; it is hidden at start, when a tile is removed,
     * and when state 6 is entered.
     */
    private ImageView mImgMark;

    /**
     * Slots are added as the first children in answer order, so child index equals slot index; in
     * word mode the delete button is appended after them.
     */
    private ViewGroup mLayoutCorrect;
    private ViewGroup mLayoutExample;

    /**
     * Pieces of the current answer, either single characters or whitespace-separated words; its
     * size is the slot count that each tap checks against.
     */
    private ArrayList<String> mCorrectWord;
    /**
     * Index of the next empty slot, which is also the number of tiles placed; it stays between 0
     * and mCorrectWord.size().
     */
    private int mCorrectIdx = 0;
    /**
     * Concatenation of every word translation accepted during loading, passed to
     * InputUtil.fillHangleWord as the pool of extra letters.
     */
    StringBuffer mAllString = new StringBuffer();

    /**
     * Slot ids are 100 plus slot index and tile ids are 200 plus tile index, so layout rules can
     * point at the previous view or the one a row away.
     */
    private static final int BASE_CORRECT_ID = 100;
    private static final int BASE_EXAMPLE_ID = 200;
    /**
     * Views per row: sentence slots and tiles wrap every 4, word tiles wrap every 6.
     */
    private static final int MAX_SENTENCE_ROW = 4;
    private static final int MAX_WORD_ROW = 6;

    /**
     * Expected string for each slot, lowercased in word mode, compared with the slot text at
     * grading.
     */
    private ArrayList<String> mArrCorrect = new ArrayList<>();
    /**
     * Tiles in the order they were placed; the delete button always takes the last one.
     */
    private ArrayList<View> mArrSelectTextView = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initControl() {
        super.initControl();

        mLayoutCorrect = (ViewGroup)findViewById(R.id.layout_correct);
        mLayoutExample = (ViewGroup)findViewById(R.id.layout_example);

        mImgMark = (ImageView)findViewById(R.id.img_mark);
        // The mark stays hidden until the first answer is graded.
        mImgMark.setVisibility(View.GONE);
    }

    @Override
    protected void loadPartData() {
        TutorApp.getApplication().loadDistribution();

        // Database reads run off the UI thread; onPostExecute then calls updateControl on the UI
        // thread once mLearnItems is built. The returned Part is not used there.
        new AsyncTask<Void, Void, Part>() {
            @Override
            protected Part doInBackground(Void... params) {
                DatabaseController dbCtrl = new DatabaseController();
                ArrayList<Part> arrayParts = dbCtrl.getParts(mChapterID);
                // With no parts, mLearnItems is not reassigned and keeps whatever value it had.
                if (arrayParts != null && arrayParts.size() > 0) {
                    ArrayList<LearnItem> wordItems = new ArrayList<>();
                    ArrayList<LearnItem> sentenceItems = new ArrayList<>();
                    for (Part part : arrayParts) {
                        ArrayList<LearnItem> arrItems = makeLearnItems(part);
                        if (arrItems != null) {
                            // Only WORD and BASIC parts feed the quiz; items from parts of other
                            // types are built and then dropped.
                            if (part.getPartType().equals(Part.PartType.WORD)) {
                                wordItems.addAll(arrItems);
                            } else if (part.getPartType().equals(Part.PartType.BASIC)) {
                                sentenceItems.addAll(arrItems);
                            }
                        }
                        // mPart is created once, from the first part, as a Quiz-type part carrying
                        // the book id and that part's chapter id.
                        if (mPart == null) {
                            mPart = new Part();
                            mPart.setBookUID(mBookID);
                            mPart.setChapterID(part.getChapterID());
                            mPart.setPartType(Part.PartType.Quiz);
                        }
                    }
                    Collections.shuffle(wordItems);
                    Collections.shuffle(sentenceItems);

                    mLearnItems = new ArrayList<>();
                    // Word mode takes the first ten shuffled items and keeps only those whose
                    // translation has at most 12 characters, so fewer than ten questions may
                    // remain; for example 15 word items give at most 10 questions.
                    if (mQuizType == TYPE_QUIZ_SEARCH_WORD) {
                        if (wordItems.size() > 0) {
                            Collections.shuffle(wordItems);
                            int iCount = Math.min(10, wordItems.size());
                            for (int iIdx = 0; iIdx < iCount; iIdx ++) {
                                if (wordItems.get(iIdx).getTxtContent() != null
                                    && wordItems.get(iIdx).getTxtContent().getTranslateContent() != null
                                    && wordItems.get(iIdx).getTxtContent().getTranslateContent().length() <= 12)
                                {
                                    String strTran = wordItems.get(iIdx).getTxtContent().getTranslateContent();
                                    // Length is checked before cleaning; bracketed text and
                                    // everything except letters and digits are then stripped, so
                                    // each remaining character becomes one tile.
                                    strTran = InputUtil.filterWordInBracket(strTran);
                                    strTran = InputUtil.getOnlyAlphaAndDigits(strTran);

                                    // The cleaned text is written back into the item, so the slots
                                    // built later and the spoken answer both use it.
                                    wordItems.get(iIdx).getTxtContent().setTranslateContent(strTran);
                                    mLearnItems.add(wordItems.get(iIdx));
                                    mAllString.append(strTran);
                                }
                            }
                        }
                    } else {
                        // Sentence mode keeps, from the first ten shuffled items, those with a
                        // non-null translation.
                        if (sentenceItems.size() > 0) {
                            Collections.shuffle(sentenceItems);
                            int iCount = Math.min(10, sentenceItems.size());
                            for (int iIdx = 0; iIdx < iCount; iIdx ++) {
                                Content txtContent = sentenceItems.get(iIdx).getTxtContent();
                                if (txtContent != null && txtContent.getTranslateContent() != null) {
                                    mLearnItems.add(sentenceItems.get(iIdx));
                                }
                            }
                        }
                    }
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
     * Builds Translate-mode items for one part. Non-pattern groups are ordered by sequence through
     * the TreeMap, so a repeated sequence keeps only the last group. Pattern groups go through
     * makePatternItem. The result lists the ordered items first, then the pattern items.
     */
    protected ArrayList<LearnItem> makeLearnItems(Part part) {
        TreeMap<Integer, LearnItem> arrContentMap = new TreeMap<>();
        ArrayList<LearnItem> arrPatternLearnItems = new ArrayList<>();

        Content prevImageContent = null;

        for (ContentGroup cg : part.getContentGroups()) {
            LearnItem li = new LearnItem(cg);
            li.setDisplayMode(LearnItem.DisplayMode.Translate);

            if (cg.getGroupSubType().equals(ContentGroup.GroupSubType.PATTERN)) {
                makePatternItem(arrPatternLearnItems, cg);
            } else {
                arrContentMap.put(li.getSequence(), li);

                // In Dialogue parts an item without an image reuses the last image seen; each
                // item's own image is also collected into mImageContents, which is created on
                // first use.
                if (part.getPartType().equals(Part.PartType.Dialogue)) {
                    if (li.getImageContent() == null) {
                        li.setImageContent(prevImageContent);
                    } else {
                        prevImageContent = li.getImageContent();

                        if (mImageContents == null) {
                            mImageContents = new ArrayList<>();
                        }
                        mImageContents.add(li.getImageContent());
                    }
                }
            }
        }
        arrPatternLearnItems.addAll(0, arrContentMap.values());
        return arrPatternLearnItems;
    }

    @Override
    protected void resetExample() {
        // Rebuilds slots and tiles for the item on the current pager page. Counters and lists are
        // reset first; a null or empty translation returns before the layouts are cleared.
        mCorrectIdx = 0;
        mArrSelectTextView.removeAll(mArrSelectTextView);
        mArrCorrect.removeAll(mArrCorrect);

        LearnItem li = mLearnItems.get(mPager.getCurrentItem());
        String strSource = li.getTxtContent().getTranslateContent();
        if (strSource == null || strSource.length() == 0) return;

        mLayoutCorrect.removeAllViews();
        mLayoutExample.removeAllViews();

        String[] words = null;
        if (mQuizType == TYPE_QUIZ_SEARCH_SENTENCE) {
            words = strSource.split("\\s+");
        } else {
            words = new String[strSource.length()];
            for (int iIdx = 0; iIdx < strSource.length(); iIdx ++) {
                words[iIdx] = strSource.substring(iIdx, iIdx + 1);
            }
        }

        if (words == null) {
            words = new String[]{strSource};
        }

        mCorrectWord = new ArrayList<String>( Arrays.asList(words) );

        // pad the letter choices up to 12 with extra letters
        ArrayList<String> arrShuffleWord = null;
        if (mQuizType == TYPE_QUIZ_SEARCH_WORD && words.length < 12) {
            arrShuffleWord = InputUtil.fillHangleWord(words, mAllString, 12);
        }
        // Without padding (sentence mode, 12 or more letters, or a null result) the tiles are
        // exactly the answer pieces, only shuffled.
        if (arrShuffleWord == null) {
            arrShuffleWord = new ArrayList<>(Arrays.asList(words));
        }
        Collections.shuffle(arrShuffleWord);

        for (int iIdx = 0; iIdx < words.length; iIdx++) {
            String strData = words[iIdx];
            // Slots and tiles are both lowercased in word mode, so the text a tile copies into a
            // slot matches mArrCorrect at grading.
            if (mQuizType == TYPE_QUIZ_SEARCH_WORD) {
                strData = strData.toLowerCase();
            }
            addCorrectTextView(strData, iIdx);

            mArrCorrect.add(strData);
        }

        for (int iIdx = 0; iIdx < arrShuffleWord.size(); iIdx++) {
            String strData = arrShuffleWord.get(iIdx);
            if (mQuizType == TYPE_QUIZ_SEARCH_WORD) {
                strData = strData.toLowerCase();
            }
            addExampleTextView(strData, iIdx);
        }

        // Added after all slots, so it never shifts slot indexes in mLayoutCorrect.
        addDeleteButton();
    }

    @Override
    protected void setState(int state) {
        super.setState(state);

        // State 6 is entered after a correct answer, just before moving on, so the mark is cleared
        // for the next page.
        if (mState == 6) {
            mImgMark.setVisibility(View.GONE);
        }
    }

    /**
     * Word mode creates a delete button inside mLayoutCorrect, to the right of the last slot, and
     * hides the layout's own btn_delete. Sentence mode shows and wires that layout button instead.
     * Both handlers act the same way.
     */
    private void addDeleteButton() {
        if (mQuizType == TYPE_QUIZ_SEARCH_WORD) {
            ImageButton ibBtn = new ImageButton(this);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            View preView = mLayoutCorrect.getChildAt(mLayoutCorrect.getChildCount() - 1);
            layoutParams.addRule(RelativeLayout.RIGHT_OF, preView.getId());

            layoutParams.width = getResources().getDimensionPixelOffset(com.hello.tutor_ko.R.dimen.unit_dp_size_48);
            layoutParams.height = getResources().getDimensionPixelOffset(com.hello.tutor_ko.R.dimen.unit_dp_size_48);
            layoutParams.setMargins(getResources().getDimensionPixelOffset(com.hello.tutor_ko.R.dimen.unit_dp_size_4), 0, 0, 0);
            ibBtn.setImageResource(com.hello.tutor_ko.R.drawable.btn_delete);
            ibBtn.setBackgroundResource(0);
            ibBtn.setLayoutParams(layoutParams);
            mLayoutCorrect.addView(ibBtn);
            ibBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Takes back the most recent tile. After the decrement, mCorrectIdx is the
                    // slot that tile filled, so both go to moveTextView in delete mode. With no
                    // tile placed, nothing happens.
                    if (mCorrectIdx > 0) {
                        mCorrectIdx --;
                        View exampleTextView = mArrSelectTextView.get(mCorrectIdx);
                        View root = mLayoutCorrect.getChildAt(mCorrectIdx);
                        mArrSelectTextView.remove(mCorrectIdx);

                        moveTextView(exampleTextView, root, false, true);
                    }
                }
            });
            findViewById(R.id.btn_delete).setVisibility(View.GONE);
        } else {
            findViewById(R.id.btn_delete).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mCorrectIdx > 0) {
                        mCorrectIdx --;
                        View exampleTextView = mArrSelectTextView.get(mCorrectIdx);
                        View root = mLayoutCorrect.getChildAt(mCorrectIdx);
                        mArrSelectTextView.remove(mCorrectIdx);

                        moveTextView(exampleTextView, root, false, true);
                    }
                }
            });
        }
    }

    /**
     * Adds one answer slot with id 100 plus idx to mLayoutCorrect.
     */
    private void addCorrectTextView(String strData, int idx) {
        ViewGroup root = mLayoutCorrect;
        TextView txtView = new TextView(this);
        txtView.setId(BASE_CORRECT_ID + idx);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Word slots form one row of 48dp squares chained by RIGHT_OF, with a 4dp gap before each
        // slot except the first.
        if (mQuizType == TYPE_QUIZ_SEARCH_WORD) {
            if (idx == 0) {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else {
                layoutParams.addRule(RelativeLayout.RIGHT_OF, BASE_CORRECT_ID + idx - 1);
            }

            layoutParams.width = getResources().getDimensionPixelOffset(com.hello.tutor_ko.R.dimen.unit_dp_size_48);
            layoutParams.height = getResources().getDimensionPixelOffset(com.hello.tutor_ko.R.dimen.unit_dp_size_48);
            layoutParams.setMargins((idx != 0) ? getResources().getDimensionPixelOffset(com.hello.tutor_ko.R.dimen.unit_dp_size_4) : 0, 0, 0, 0);

            txtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(com.hello.tutor_ko.R.dimen.font_size_18));
            txtView.setTextColor(getResources().getColor(com.hello.tutor_ko.R.color.color_01));
            txtView.setTypeface(null, Typeface.BOLD);
            txtView.setGravity(Gravity.CENTER);
            txtView.setBackgroundResource(com.hello.tutor_ko.R.drawable.btn_box_alpha_small);
            // Stays disabled and empty until a tile lands in it.
            txtView.setEnabled(false);
        } else {
            int iOffset = 0;
            // Sentence slots wrap every 4. For example, index 5 goes below slot 1 (id 101) and
            // right of slot 4 (id 104) with an 8dp left gap, while index 4 starts a new row at the
            // left edge with no gap.
            int row = idx % MAX_SENTENCE_ROW;
            if (idx > MAX_SENTENCE_ROW - 1) {
                layoutParams.addRule(RelativeLayout.BELOW, (BASE_CORRECT_ID + idx - MAX_SENTENCE_ROW));
                layoutParams.topMargin = getResources().getDimensionPixelOffset(com.hello.tutor_ko.R.dimen.unit_dp_size_16);
            } else {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            }
            if (row == 0) {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else {
                layoutParams.addRule(RelativeLayout.RIGHT_OF, BASE_CORRECT_ID + idx - 1);
            }

            layoutParams.height = getResources().getDimensionPixelOffset(com.hello.tutor_ko.R.dimen.unit_dp_size_48);

            iOffset = ((idx % MAX_SENTENCE_ROW) == 0) ? 0 : getResources().getDimensionPixelOffset(com.hello.tutor_ko.R.dimen.unit_dp_size_8);
            layoutParams.leftMargin = iOffset;

            txtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(com.hello.tutor_ko.R.dimen.font_size_14));
            txtView.setTextColor(getResources().getColor(com.hello.tutor_ko.R.color.color_05));
            // Sentence slots hold the answer word from the start but stay invisible until a tile
            // is placed, which then overwrites the text.
            txtView.setText(strData);
            txtView.setGravity(Gravity.CENTER);
            txtView.setBackgroundResource(com.hello.tutor_ko.R.drawable.btn_box_word);
            txtView.setVisibility(View.INVISIBLE);
        }

        txtView.setLayoutParams(layoutParams);
        root.addView(txtView);
    }

    /**
     * Adds one tile with id 200 plus id to mLayoutExample and wires its tap.
     */
    private void addExampleTextView(String strData, int id) {
        TextView txtView = new TextView(this);
        txtView.setId(BASE_EXAMPLE_ID + id);
        txtView.setText(strData);
        txtView.setTag(id);
        txtView.setGravity(Gravity.CENTER);

        if (mQuizType == TYPE_QUIZ_SEARCH_SENTENCE) {
            txtView.setTextColor(getResources().getColor(com.hello.tutor_ko.R.color.color_05));
            txtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(com.hello.tutor_ko.R.dimen.font_size_18));
            txtView.setBackgroundResource(com.hello.tutor_ko.R.drawable.btn_box_word);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            int iOffset = 0;
            int row = id % MAX_SENTENCE_ROW;

            // Sentence tiles fill from the bottom: the first 4 align to the parent's bottom, and
            // tile i from 4 on sits above tile i minus 4, so later rows stack upward.
            if (id > MAX_SENTENCE_ROW - 1) {
                lp.addRule(RelativeLayout.ABOVE, (BASE_EXAMPLE_ID + id - MAX_SENTENCE_ROW));
                lp.bottomMargin = this.getResources().getDimensionPixelOffset(R.dimen.unit_dp_size_16);
            } else {
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }

            if (row == 0) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else {
                lp.addRule(RelativeLayout.RIGHT_OF, BASE_EXAMPLE_ID + id - 1);
            }

            lp.height = this.getResources().getDimensionPixelOffset(R.dimen.unit_dp_size_64);

            iOffset = ((id % 4) == 0) ? 0 :this.getResources().getDimensionPixelOffset(R.dimen.unit_dp_size_8);
            lp.leftMargin = iOffset;
            txtView.setLayoutParams(lp);
        } else if (mQuizType == TYPE_QUIZ_SEARCH_WORD) {
            txtView.setTextColor(getResources().getColor(com.hello.tutor_ko.R.color.color_01));
            txtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(com.hello.tutor_ko.R.dimen.font_size_34));
            txtView.setTypeface(null, Typeface.BOLD);
            txtView.setBackgroundResource(com.hello.tutor_ko.R.drawable.btn_box_alpha);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            int iOffset = 0;
            int row = id % MAX_WORD_ROW;

            // Word tiles use the same bottom-up stacking but wrap every 6 with an 8dp gap between
            // rows.
            if (id > MAX_WORD_ROW - 1) {
                lp.addRule(RelativeLayout.ABOVE, (BASE_EXAMPLE_ID + id - MAX_WORD_ROW));
                lp.bottomMargin = this.getResources().getDimensionPixelOffset(R.dimen.unit_dp_size_8);
            } else {
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }

            if (row == 0) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else {
                lp.addRule(RelativeLayout.RIGHT_OF, BASE_EXAMPLE_ID + id - 1);
            }
            lp.height = getResources().getDimensionPixelOffset(com.hello.tutor_ko.R.dimen.unit_dp_size_88);

            // Six tiles share the inner width less five 12dp gaps, capped at 88dp; for example
            // 720px inner width with 12dp = 24px gives (720 - 120) / 6 = 100px. This relies on
            // mLayoutExample having been laid out, since getWidth is 0 before that.
            int nW = (mLayoutExample.getWidth() -
                    mLayoutExample.getPaddingLeft() -
                    mLayoutExample.getPaddingRight() -
                    getResources().getDimensionPixelOffset(com.hello.tutor_ko.R.dimen.unit_dp_size_12) * 5) / 6;
            nW = Math.min(nW, getResources().getDimensionPixelOffset(com.hello.tutor_ko.R.dimen.unit_dp_size_88));
            lp.width = nW;

            iOffset = ((id % 6) == 0) ? 0 : getResources().getDimensionPixelOffset(com.hello.tutor_ko.R.dimen.unit_dp_size_12);
            lp.leftMargin = iOffset;
            txtView.setLayoutParams(lp);
        }


        final TextView txtView2 = txtView;
        // The tag works as a placed flag and replaces the index tag set earlier.
        txtView2.setTag(false);
        mLayoutExample.addView(txtView);
        txtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isSelected = (Boolean)txtView2.getTag();
                // A tap counts only while a slot is free and the tile is not already placed.
                // Setting the tag at once keeps a second tap during the 300ms animation from
                // placing the tile twice. isLast is true when the final slot is being filled.
                if (mCorrectIdx < mCorrectWord.size() && !isSelected) {
                    txtView2.setTag(true);
                    moveTextView(view, mLayoutCorrect.getChildAt(mCorrectIdx), (mCorrectIdx == mCorrectWord.size() - 1), false);
                    mArrSelectTextView.add(view);
                    mCorrectIdx ++;
                }
            }
        });
    }

    /**
     * Animates srcView between its own position and tarView using their on-screen rectangles.
     * Placing moves it from its spot to the slot; deleting plays the reverse, from the slot back.
     * The x-scale fits the tile's width to the slot's, for example an 88px tile to a 48px slot
     * scales by about 0.55; height is left unscaled.
     */
    private void moveTextView(final View srcView, final View tarView, final boolean isLast, final boolean isDelete) {
        Rect src = new Rect();
        Rect tar = new Rect();
        srcView.getGlobalVisibleRect(src);
        tarView.getGlobalVisibleRect(tar);

        TranslateAnimation translateAnimation;
        ScaleAnimation scaleAnimation;
        AnimationSet animationSet = new AnimationSet(true);

        float xScale = tar.width() / (float)src.width();
        float xDelta = tar.left - src.left;
        float yDelta = tar.top - src.top;
        // Placing scales about the left edge and speaks the tile text by TTS in the translation
        // language; deleting scales about the right edge and is silent.
        if (!isDelete) {
            translateAnimation = new TranslateAnimation(0, xDelta, 0, yDelta);
            scaleAnimation = new ScaleAnimation(1.0f, xScale, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);

            // speak
            String sentence = ((TextView)srcView).getText().toString();
            LearnPlayer.speakTTS(sentence, getTransLang(), null, null);
        } else {
            translateAnimation = new TranslateAnimation(xDelta, 0, yDelta, 0);
            scaleAnimation = new ScaleAnimation(xScale, 1.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        }

        translateAnimation.setDuration(300);
        scaleAnimation.setDuration(300);

        // Both parts run together for 300ms under one accelerating interpolator.
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(translateAnimation);
        animationSet.setInterpolator(new AccelerateInterpolator());

        srcView.startAnimation(animationSet);
        // The animation does not keep its end position, so view state is changed only when it
        // ends.
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Undoing a placement re-enables the tile, clears the slot text and its
                // wrong-answer highlight, and in sentence mode hides the slot again and restores
                // the tile's text colour and full opacity.
                if (isDelete) {
                    srcView.setEnabled(true);
                    tarView.setEnabled(false);
                    tarView.setSelected(false);
                    ((TextView)tarView).setText("");

                    srcView.setTag(false);
                    if (mQuizType == TYPE_QUIZ_SEARCH_SENTENCE) {
                        tarView.setVisibility(View.INVISIBLE);
                        ((TextView) srcView).setTextColor(getResources().getColor(com.hello.tutor_ko.R.color.color_05));
                        srcView.getBackground().mutate().setAlpha(255);
                    }

                } else {
                    // The slot takes the tile's text before grading, so when the last animation
                    // ends every slot already holds its text. In sentence mode the tile is left as
                    // a faded outline at alpha 76 of 255.
                    srcView.setEnabled(false);
                    tarView.setEnabled(true);
                    srcView.setTag(true);
                    ((TextView)tarView).setText(((TextView)srcView).getText());
                    if (isLast) {
                        onCorrectAnswerConfirm();
                    }
                    if (mQuizType == TYPE_QUIZ_SEARCH_SENTENCE) {
                        tarView.setVisibility(View.VISIBLE);
                        ((TextView) srcView).setTextColor(Color.TRANSPARENT);
                        srcView.getBackground().mutate().setAlpha(76);
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The mark is hidden as soon as a tile is removed, without waiting for the animation to
        // end.
        if (isDelete) {
            if (mImgMark.getVisibility() == View.VISIBLE) {
                mImgMark.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Grades the filled slots against mArrCorrect, then plays feedback and moves the quiz on.
     */
    private void onCorrectAnswerConfirm() {
        boolean isAllCorrect = true;
        for (int iIdx = 0; iIdx < mLayoutCorrect.getChildCount(); iIdx++) {

            // The word-mode delete button is an ImageButton, not a TextView, so it is skipped;
            // because it comes after the slots, iIdx still lines up with mArrCorrect.
            if (mLayoutCorrect.getChildAt(iIdx) instanceof TextView) {
                TextView tv = (TextView)mLayoutCorrect.getChildAt(iIdx);
                boolean isCorrect = true;
                if (!mArrCorrect.get(iIdx).equals(tv.getText())) {
                    isCorrect = false;
                    isAllCorrect = false;
                }
                // Wrong slots are marked as selected so their background can show the error.
                tv.setSelected(!isCorrect);
            }
        }

        final LearnItem item = mLearnItems.get(mPager.getCurrentItem());
        final IndicatorItem indicatorItem = item.getIndicatorItem();
        indicatorItem.isCorrect = isAllCorrect;

        // On a correct answer the good sound plays first. In word mode the whole translation is
        // then spoken, and the quiz advances only when the TTS callback returns non-null data. In
        // sentence mode it advances right after the sound.
        if (isAllCorrect) {
            boolean bResult = LearnPlayer.playResource(this, R.raw.sound_good, new Utils.Callback() {
                @Override
                public void result(Object data) {
                    if (mQuizType == TYPE_QUIZ_SEARCH_WORD) {
                        String str = item.getTxtContent().getTranslateContent();
                        String language = mTransLang;
                        LearnPlayer.speakTTS(str, language, null, new Utils.Callback() {
                            @Override
                            public void result(Object data) {
                                if (data != null) {
                                    setState(6);
                                    postPlayDelayed(100L);
                                }
                            }
                        });
                    } else {
                        setState(6);
                        postPlayDelayed(100L);
                    }
                }
            });
            // If the sound could not be started, the quiz advances at once instead of waiting for
            // the callback.
            if (!bResult) {
                setState(6);
                postPlayDelayed(100L);
            }

            mImgMark.setVisibility(View.VISIBLE);
            mImgMark.setImageResource(R.drawable.img_alpha_correct);
        } else {
            // On a wrong answer the state goes to 0 after the wrong sound, and the wrong mark
            // stays until a tile is removed.
            boolean bResult = LearnPlayer.playResource(this, R.raw.sound_wrong, new Utils.Callback() {
                @Override
                public void result(Object data) {
                    setState(0);
                    postPlayDelayed(100L);
                }
            });
            if (!bResult) {
                setState(0);
                postPlayDelayed(100L);
            }

            mImgMark.setVisibility(View.VISIBLE);
            mImgMark.setImageResource(R.drawable.img_alpha_wrong);
        }

        // Records 1 for a fully correct answer and 0 otherwise, for the item on the current page.
        addLearnResult(item, indicatorItem.isCorrect ? 1 : 0);
    }
}
