/*
 * Shows the parts of one chapter as a grid and opens the learn or quiz screen for the part the
 * user picks. onCreate reads the book, chapter and level extras, then initControl sets up the grid
 * with an empty adapter and calls loadListData. loadListData calls updateControl once with the
 * list returned at once and again from the callback, which then calls loadContents to request each
 * non-quiz part's contents. updateControl numbers titles per part type, records whether word or
 * sentence parts exist, and moves or adds a quiz part at the end; those flags and the quiz status
 * list fetched for level books drive the quiz type popup. Every screen launched here uses request
 * code 114, and its result reloads the list and, for result 200, first shows the level pass popup.
 */
package com.hello.tutor_ko.activity.part;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.hello.tutor_ko.R;
import com.hello.tutor_ko.activity.BaseActivity;
import com.hello.tutor_ko.activity.learn.dialogue.DialogueLearnActivity;
import com.hello.tutor_ko.activity.learn.quiz.BaseQuizActivity;
import com.hello.tutor_ko.activity.learn.quiz.QuizSearchTypeActivity;
import com.hello.tutor_ko.activity.learn.quiz.QuizSpeechTypeActivity;
import com.hello.tutor_ko.activity.learn.reading.ReadingLearnActivity;
import com.hello.tutor_ko.activity.learn.scenario.Scenario;
import com.hello.tutor_ko.activity.learn.word.WordPatternLearnActivity;
import com.hello.tutor_ko.application.TutorApp;
import com.hello.tutor_ko.database.DataManager;
import com.hello.tutor_ko.database.DatabaseController;
import com.hello.tutor_ko.database.model.Book;
import com.hello.tutor_ko.database.model.Chapter;
import com.hello.tutor_ko.database.model.Part;
import com.hello.tutor_ko.net.http.HttpRequesterTutor;
import com.hello.tutor_ko.net.http.HttpResponseListener;
import com.hello.tutor_ko.net.protocol.GetContentList;
import com.hello.tutor_ko.net.protocol.GetLevelCompleteQuizList;
import com.hello.tutor_ko.net.protocol.tutor.model.QuizStatus;
import com.hello.tutor_ko.net.protocol.tutor.model.UserInfo;
import com.hello.tutor_ko.utils.PopupUtil;
import com.hello.tutor_ko.utils.Preferences;
import com.hello.tutor_ko.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;
import org.lucasr.twowayview.ItemClickSupport;
import org.lucasr.twowayview.widget.TwoWayView;

public class PartActivity extends BaseActivity {

    /**
     * Book and chapter IDs and the book type come from the launching intent and are forwarded
     * unchanged to every screen started here.
     */
    private String mBookType, mBookID;
    private String mChapterID;
    private Chapter mChapter;

    private ArrayList<Part> mParts;
    private PartListAdapter mPartAdapter;

    /**
     * Set by updateControl once a WORD part appears; it gates the word and speech quiz buttons.
     */
    private boolean mIsExistWord = false;
    /**
     * Set for BASIC or Dialogue parts; it gates the sentence and speech quiz buttons.
     */
    private boolean mIsExistSentence = false;

    /**
     * mLevelSequence is the intent's sequence plus one, e.g. 0 becomes 1, and is shown as the
     * number on the level pass popup.
     */
    private int mLevelGrade, mLevelSequence;
    /**
     * Filled asynchronously by loadLevelQuizComplete; while it is null the quiz popup shows no
     * finished labels and passes 0 as completeCnt.
     */
    private ArrayList<QuizStatus> mArrQuizStatus;

    // -----------------------------------------------------------
    // Activity LifeCycle Methods
    // -----------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_part);

        // Extras must be read before initControl, since the adapter and loadListData use mBookID
        // and mChapterID.
        getExtras();
        initControl();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void getExtras() {
        if (getIntent() != null) {
            mBookID = getIntent().getStringExtra("bookUID");
            mBookType = getIntent().getStringExtra("bookType");
            mChapterID = getIntent().getStringExtra("chapterUID");
            mLevelGrade = getIntent().getIntExtra("levelGrade", 0);
            // Missing extras default to 0, so a missing sequence is stored as 1.
            mLevelSequence = getIntent().getIntExtra("sequence", 0) + 1;
        }
    }


    // -----------------------------------------------------------
    // Base Override Methods
    // -----------------------------------------------------------
    @Override
    protected void initControl() {
        super.initControl();
        setActionBarTitleCenter();
        setActionBarTitleColor(getResources().getColor(R.color.color_01));
        // Alpha 0 makes the toolbar fully transparent while keeping the primary color.
        mToolbar.setBackgroundColor(Utils.getColorWithAlpha(0f, getResources().getColor(R.color.primary)));
        View v = findViewById(R.id.layout_learn_goal);
        // 51 of 255 leaves the learning goal background about 20% opaque.
        v.getBackground().setAlpha(51);

        // The grid is built while mParts is still null, so the adapter starts empty (getCount
        // returns 0) until updateControl hands it the loaded list.
        initGridControl();
        loadListData();
    }

    private void initGridControl() {
        TwoWayView gridPart = (TwoWayView) findViewById(R.id.grid_part);
        mPartAdapter = new PartListAdapter(this, mBookID, mParts);
        gridPart.setAdapter(mPartAdapter);
        gridPart.setHasFixedSize(false);
        gridPart.setLongClickable(true);

        ItemClickSupport itemClick = ItemClickSupport.addTo(gridPart);
        itemClick.setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View child, int position, long id) {
                // Ignores clicks on positions outside the current list.
                if (mParts == null || mParts.size() <= position || position < 0) {
                    return;
                }
                Part part = mParts.get(position);
                onPartSelected(part);
            }
        });
        itemClick.setOnItemLongClickListener(new ItemClickSupport.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(RecyclerView parent, View child, int position, long id) {
                // Returning true consumes the long press so nothing else handles it.
                return true;
            }
        });
    }

    @Override
    protected void loadListData() {
        // The returned list fills the grid at once through the updateControl call below; the
        // listener later replaces mParts with the fetched list and only then loads contents.
        final DataManager dataManager = new DataManager();
        final Dialog progressDialog = PopupUtil.showProgressPopup(this, getString(R.string.guide_data_initialize));
        mParts = dataManager.loadParts(true, mBookID, mChapterID, new HttpResponseListener<ArrayList>() {
            @Override
            public void onResponse(int responseCode, JSONObject requestAttribute, ArrayList addedParts) {
                // A null or empty result falls back to a second loadParts call with false and no
                // listener.
                if (addedParts == null || addedParts.size() == 0) {
                    mParts = dataManager.loadParts(false, mBookID, mChapterID, null);
                } else {
                    mParts = addedParts;
                }
                // updateControl runs before loadContents so the quiz part has already been
                // appended when loadContents walks the list.
                updateControl();
                loadContents(progressDialog);
            }

            @Override
            public void onResponseError(int responseCorde, JSONObject requestAttribute, String message, String explain) {
                // On error or failure only the dialog is closed; mParts keeps the earlier result.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onRequestFail(int responseCode, String errorMessage) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
        updateControl();
    }

    /**
     * Sends one content list request per non-quiz part and closes the progress dialog on the first
     * response, error or failure of any of them; the returned contents are not stored here. A quiz
     * part in a LEVEL book instead starts the completed-quiz request.
     */
    private void loadContents(final Dialog progressDialog) {
        if (mParts == null || mParts.size() == 0) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            return;
        }

        // If every part is a quiz, no request callback would close the dialog, so it is closed at
        // the end.
        boolean isRequested = false;
        for (Part part : mParts) {
            if (!part.getPartType().equals(Part.PartType.Quiz)) {
                isRequested = true;
                new HttpRequesterTutor().request(new GetContentList(part.getPartUID(), new HttpResponseListener<ArrayList>() {
                    @Override
                    public void onResponse(int responseCode, JSONObject obj, ArrayList arrContents) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onResponseError(int responseCorde, JSONObject requestAttribute, String message, String explain) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onRequestFail(int responseCode, String errorMessage) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                }));
            } else {
                // 레벨러닝 레슨완료 api.
                if (mBookType.equalsIgnoreCase(Book.BookType.LEVEL.toString()))
                    loadLevelQuizComplete();
            }
        }

        if (!isRequested && progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Fetches quiz status for this chapter with the stored user's class and user IDs; errors and
     * failures leave mArrQuizStatus unchanged.
     */
    private void loadLevelQuizComplete() {
        UserInfo userModel = UserInfo.getUserInfoFromSerialize();
        new HttpRequesterTutor().request(new GetLevelCompleteQuizList(mChapterID, userModel.getClassID(), userModel.getUserID(), new HttpResponseListener<ArrayList>() {

            @Override
            public void onResponse(int responseCorde, JSONObject requestAttribute, ArrayList arrQuizStatus) {
                mArrQuizStatus = arrQuizStatus;
            }

            @Override
            public void onResponseError(int responseCorde, JSONObject requestAttribute, String message, String explain) {

            }

            @Override
            public void onRequestFail(int responseCode, String errorMessage) {

            }
        }));
    }

    @Override
    protected void updateControl() {
        if (mParts != null) {
            // A TreeMap keyed by the type name groups parts by type; within a group parts keep
            // list order, which decides their numbering.
            TreeMap<String, ArrayList<Part>> mapPartType = new TreeMap<String, ArrayList<Part>>();
            for (Part part : mParts) {
                Part.PartType partType = part.getPartType();
                ArrayList<Part> arrPart = mapPartType.get(partType.toString());
                if (arrPart == null) {
                    arrPart = new ArrayList<Part>();
                }
                arrPart.add(part);
                mapPartType.put(partType.toString(), arrPart);

                // These flags decide which quiz buttons stay enabled in showSelectQuizTypePopup.
                if (partType.equals(Part.PartType.WORD)) {
                    mIsExistWord = true;
                } else if (partType.equals(Part.PartType.BASIC) || partType.equals(Part.PartType.Dialogue)) {
                    mIsExistSentence = true;
                }
            }

            Iterator iterator = mapPartType.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, ArrayList<Part>> mapEntry = (Map.Entry<String, ArrayList<Part>>) iterator.next();
                ArrayList<Part> parts = mapEntry.getValue();
                String type = mapEntry.getKey();

                // A type with one part gets the bare type title; with several, each gets the title
                // plus a 1-based index, e.g. three WORD parts become title1, title2 and title3.
                if (parts.size() == 1) {
                    parts.get(0).setTitle(Part.PartType.getEnum(type).getTitle());
                } else {
                    for (int i = 0; i < parts.size(); i++) {
                        parts.get(i).setTitle(Part.PartType.getEnum(type).getTitle() + String.valueOf(i + 1));
                    }
                }
            }
        }

        // updateControl runs twice per load, so addQuizPart moves an existing quiz part instead of
        // adding another.
        if (mParts != null) {
            addQuizPart();
        }

        TwoWayView gridPart = (TwoWayView) findViewById(R.id.grid_part);
        PartListAdapter adapter = (PartListAdapter) gridPart.getAdapter();
        if (adapter != null) {
            // The adapter is given the same list object, so the titles set above show after this
            // call.
            adapter.setItems(mParts);
        }

        DatabaseController dbCtrl = new DatabaseController();
        // Title and learning goal come from the stored chapter; if it is not found both keep their
        // current text.
        mChapter = dbCtrl.getChapter(mBookID, mChapterID);
        if (mChapter != null) {
            setTitle(mChapter.getTitle());
            TextView txtLearnGoal = (TextView) findViewById(R.id.txt_learn_goal);
            txtLearnGoal.setText(mChapter.getDescription());
        }
    }

    /**
     * Moves the first quiz part to the end of mParts, or appends a new quiz part with no UID when
     * there is none. The loop stops right after the removal, so the for-each iterator is never
     * advanced over the changed list.
     */
    private void addQuizPart() {
        Part partQuiz = null;
        for (Part part : mParts) {
            if (part.getPartType().equals(Part.PartType.Quiz)) {
                partQuiz = part;
                mParts.remove(part);
                break;
            }
        }

        if (partQuiz == null) {
            partQuiz = new Part();
            partQuiz.setPartType(Part.PartType.Quiz);
            partQuiz.setTitle(Part.PartType.Quiz.getTitle());
        }

        mParts.add(partQuiz);
    }

    private void onPartSelected(Part part) {
        Intent intent = null;
        // BASIC and WORD share the word pattern screen; the partType extra tells it which one.
        switch (part.getPartType()) {
            case BASIC:
            case WORD:
                intent = new Intent(this, WordPatternLearnActivity.class);
                break;

            case Dialogue:{
                intent = new Intent(this, DialogueLearnActivity.class);
                intent.putExtra("mode", Scenario.ScenarioType.PREVIEW.toString());
                break;
            }
            case Reading: {
                intent = new Intent(this, ReadingLearnActivity.class);
                intent.putExtra("mode", Scenario.ScenarioType.PREVIEW.toString());
                break;
            }
            // The quiz part opens the type selection popup instead of a screen, so none of the
            // extras below are sent for it.
            case Quiz:
                showSelectQuizTypePopup();
                return;
            default:
                break;
        }

        // Part types without a learn screen are ignored
        if (intent == null) {
            return;
        }

        intent.putExtra("bookUID", mBookID);
        intent.putExtra("bookType", mBookType);
        intent.putExtra("levelGrade", mLevelGrade);
        intent.putExtra("chapterUID", mChapterID);
        intent.putExtra("partType", part.getPartType().toString());
        intent.putExtra("sequence", part.getSequence());
        intent.putExtra("partUID", part.getPartUID());
        // Request code 114 is checked in onActivityResult, which reloads the list when this screen
        // returns.
        startActivityForResult(intent, 114);


        Preferences pref = new Preferences();
        // Saves the part's title as numbered in updateControl.
        pref.set("lastPartName", part.getTitle());

    }

    private void showSelectQuizTypePopup() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.popup_dialog_quiz_select);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Counts finished entries of every type, and the same count is tagged on all three
        // buttons. Example: speech finished, word unfinished, sentence finished shows the speech
        // and sentence labels and gives completeCnt 2.
        int completeCnt = 0;
        if (mArrQuizStatus != null) {
            for (QuizStatus quizStatus : mArrQuizStatus) {
                // A type's label is shown when its status entry is finished. Each button's
                // isComplete extra is later read back from this label.
                if (quizStatus.finish && quizStatus.type_id == Scenario.ScenarioType.QUIZ_SPEECH.getIndex()) {
                    dialog.findViewById(R.id.txt_speech).setVisibility(View.VISIBLE);
                } else if (quizStatus.finish && quizStatus.type_id == Scenario.ScenarioType.QUIZ_WORD.getIndex()) {
                    dialog.findViewById(R.id.txt_word).setVisibility(View.VISIBLE);
                } else if (quizStatus.finish && quizStatus.type_id == Scenario.ScenarioType.QUIZ_SENTENCE.getIndex()) {
                    dialog.findViewById(R.id.txt_sentence).setVisibility(View.VISIBLE);
                }

                if (quizStatus.finish) {
                    completeCnt++;
                }
            }
        }

        // The speech quiz needs at least one word or sentence part; the word and sentence quizzes
        // below each need their own kind.
        if (!mIsExistSentence && !mIsExistWord) {
            dialog.findViewById(R.id.btn_speech).setEnabled(false);
        }
        dialog.findViewById(R.id.btn_speech).setTag(completeCnt);
        dialog.findViewById(R.id.btn_speech).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PartActivity.this, QuizSpeechTypeActivity.class);
                intent.putExtra("bookUID", mBookID);
                intent.putExtra("bookType", mBookType);
                intent.putExtra("mode", BaseQuizActivity.TYPE_QUIZ_SPEECH_DEFAULT);
                intent.putExtra("chapterUID", mChapterID);
                intent.putExtra("partType", Part.PartType.Quiz.toString());
                // Quiz screens get sequence 0 and no partUID, unlike part screens.
                intent.putExtra("sequence", 0);

                boolean isComplete = dialog.findViewById(R.id.txt_speech).getVisibility() == View.VISIBLE ? true : false;
                intent.putExtra("isComplete", isComplete);

                // The count is read back from the tag because completeCnt changes in the loop
                // above and so cannot be captured by the listener.
                int cnt = (int) v.getTag();
                intent.putExtra("completeCnt", cnt);
                startActivityForResult(intent, 114);
                dialog.dismiss();
            }
        });

        if (!mIsExistWord) {
            dialog.findViewById(R.id.btn_word).setEnabled(false);
        }
        dialog.findViewById(R.id.btn_word).setTag(completeCnt);
        dialog.findViewById(R.id.btn_word).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PartActivity.this, QuizSearchTypeActivity.class);
                intent.putExtra("bookUID", mBookID);
                intent.putExtra("bookType", mBookType);
                intent.putExtra("mode", BaseQuizActivity.TYPE_QUIZ_SEARCH_WORD);
                intent.putExtra("chapterUID", mChapterID);
                intent.putExtra("partType", Part.PartType.Quiz.toString());
                intent.putExtra("sequence", 0);

                boolean isComplete = dialog.findViewById(R.id.txt_word).getVisibility() == View.VISIBLE ? true : false;
                intent.putExtra("isComplete", isComplete);
                int cnt = (int) v.getTag();
                intent.putExtra("completeCnt", cnt);
                startActivityForResult(intent, 114);
                dialog.dismiss();
            }
        });

        if (!mIsExistSentence) {
            dialog.findViewById(R.id.btn_sentence).setEnabled(false);
        }
        dialog.findViewById(R.id.btn_sentence).setTag(completeCnt);
        dialog.findViewById(R.id.btn_sentence).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PartActivity.this, QuizSearchTypeActivity.class);
                intent.putExtra("bookUID", mBookID);
                intent.putExtra("bookType", mBookType);
                intent.putExtra("mode", BaseQuizActivity.TYPE_QUIZ_SEARCH_SENTENCE);
                intent.putExtra("chapterUID", mChapterID);
                intent.putExtra("partType", Part.PartType.Quiz.toString());
                intent.putExtra("sequence", 0);

                boolean isComplete = dialog.findViewById(R.id.txt_sentence).getVisibility() == View.VISIBLE ? true : false;
                intent.putExtra("isComplete", isComplete);
                int cnt = (int) v.getTag();
                intent.putExtra("completeCnt", cnt);
                startActivityForResult(intent, 114);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    protected void showQuizLevelPassPopup() {
        // Full screen and not cancelable, so only the confirm button closes it.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        dialog.setContentView(R.layout.popup_dialog_quiz_level_pass);
        dialog.setCancelable(false);

        ImageView imgLevel = (ImageView) dialog.findViewById(R.id.img_level);
        TextView txtLevel = (TextView) dialog.findViewById(R.id.txt_level);
        TextView txtCoin = (TextView) dialog.findViewById(R.id.txt_coin);

        // Indexed by mLevelGrade - 3, as grades run 3 to 6 (E3 to E6); a grade outside them falls
        // back to index 0.
        int[] arrLevel = new int[]{R.drawable.img_level_e3_popup, R.drawable.img_level_e4_popup, R.drawable.img_level_e5_popup
                , R.drawable.img_level_e6_popup};
        int level = 0;
        if (mLevelGrade >= 3 && mLevelGrade - 3 < arrLevel.length)
            level = mLevelGrade - 3;

        imgLevel.setImageResource(arrLevel[level]);
        // Shows the chapter's 1-based sequence set in getExtras.
        txtLevel.setText(String.valueOf(mLevelSequence));

        // The coin count comes from the app's achievement info, not from the quiz result.
        txtCoin.setText(String.valueOf(TutorApp.getApplication().getAchieveInfo().getLvpass()));
        dialog.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only screens launched here with code 114 are handled; result code 200 first shows the
        // level pass popup, and the list is reloaded for any result code.
        if (requestCode == 114) {
            if (resultCode == 200) {
                showQuizLevelPassPopup();
            }
            loadListData();
        }
    }
}
