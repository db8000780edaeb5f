/*
 * Builds a monthly "my page" screen for the signed-in learner: grade tier, coin breakdown,
 * speaking points and ranking, tutor-level completion counts, and the latest event. onCreate
 * starts two independent loads. loadMyPageInfo fetches page data through DataManager inside an
 * AsyncTask. loadEventList fetches events through HttpRequesterTutor. Every callback of either
 * load, success or failure, stores what it got and redraws: the page path calls updateControl,
 * which runs six update methods over mMyPageInfo and mMyInfo, and the event path calls updateEvent
 * over mEventInfo. loadEventList reads mMyInfo, which loadMyPageInfo assigns synchronously, so
 * loadMyPageInfo must run first.
 */
package com.hello.tutor_ko.activity.mypage;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.hello.tutor_ko.R;
import com.hello.tutor_ko.activity.BaseActivity;
import com.hello.tutor_ko.activity.MainActivity;
import com.hello.tutor_ko.application.TutorApp;
import com.hello.tutor_ko.database.DataManager;
import com.hello.tutor_ko.net.http.HttpRequesterTutor;
import com.hello.tutor_ko.net.http.HttpResponseListener;
import com.hello.tutor_ko.net.protocol.event.EventInfo;
import com.hello.tutor_ko.net.protocol.event.GetEventList;
import com.hello.tutor_ko.net.protocol.event.model.Event;
import com.hello.tutor_ko.net.protocol.report.model.ReportInfo;
import com.hello.tutor_ko.net.protocol.tutor.model.BaseLocalModel;
import com.hello.tutor_ko.net.protocol.tutor.model.MyPageInfoExt;
import com.hello.tutor_ko.net.protocol.tutor.model.UserInfo;
import com.hello.tutor_ko.utils.PopupUtil;
import com.hello.tutor_ko.utils.Utils;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class MyPageExtActivity extends BaseActivity {

    /**
     * Local user read from serialized storage at the start of each loadMyPageInfo call; it
     * supplies the org, class and user IDs for requests, plus the display name and avatar index
     * for the update methods.
     */
    private UserInfo            mMyInfo         = null;
    /**
     * Stays null until a non-null response arrives. A failed or empty reload leaves the previous
     * value in place, so the following redraw repeats the old figures rather than falling back to
     * zeros.
     */
    private MyPageInfoExt       mMyPageInfo     = null;
    /**
     * Overwritten by every successful event response, even a null one, which makes updateEvent
     * show its empty state.
     */
    private EventInfo           mEventInfo      = null;

    /**
     * Created in onCreate before any load, because loadMyPageInfo calls it from its background
     * task.
     */
    private DataManager         mDataManager    = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_page_ext);

        mDataManager = new DataManager();

        // The order matters: initControl wires the toolbar and views that the later redraws rely
        // on, and loadMyPageInfo sets mMyInfo before loadEventList reads its org ID.
        getExtra();
        initControl();

        loadMyPageInfo();
        loadEventList();
    }

    protected void getExtra() {

        if(getIntent() != null) {

        }
    }

    @Override
    protected void initControl() {
        super.initControl();
        setActionBarTitleCenter();
        setActionBarTitleColor(getResources().getColor(R.color.color_01));
        setActionBarBackgroundColor(getResources().getColor(R.color.color_12));
        setTitle(getResources().getString(R.string.title_my_page_top));
        // Tapping the toolbar title reloads only the page info; the event section is not
        // refreshed.
        mToolbar.findViewById(R.id.toolbar_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMyPageInfo();
            }
        });
        findViewById(R.id.btn_edit_profile_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback ignores whatever phone number the popup returns.
                showInputPhoneNumberPopUp(new Utils.Callback() {
                    @Override
                    public void result(Object data) {

                    }
                });
            }
        });

    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Redraws every page-info section from the current fields; called from each loadMyPageInfo
     * callback, so it also runs after failures.
     */
    @Override
    protected void updateControl() {
        updateLevel();
        updateUserInfo();
        updateMonthRankInfo();
        updateMonthCoin();
        updateMonthSpeakInfo();
        updateTutorLevel();
    }

    private void updateUserInfo() {
        int month = 0;
        String name = "";
        if(mMyPageInfo != null) {
            month = mMyPageInfo.getMonth();
            // The display name is only read when page info exists; before the first successful
            // load, the name and month stay at "" and 0.
            name = mMyInfo.getDisplayName();
        }
        ((TextView)findViewById(R.id.txt_month)).setText(String.valueOf(month));
        ((TextView)findViewById(R.id.txt_name)).setText(name);

        // The listener is re-attached on every redraw, replacing the previous one, so repeated
        // reloads do not stack handlers.
        findViewById(R.id.btn_coin_speak_guide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCoinSpeakGUidePopup();
            }
        });
    }

    private void updateMonthRankInfo() {
        // Trophy drawables are looked up by Grade index, so position 0 is olive and position 4 is
        // gold, matching the order of the other five-slot arrays in this class.
        int[] arrGrade = { R.drawable.img_tropy_2_my_olive,
                R.drawable.img_tropy_2_my_aqua,
                R.drawable.img_tropy_2_my_rose,
                R.drawable.img_tropy_2_my_silver,
                R.drawable.img_tropy_2_my_gold };

        int gradeIndex = 0;
        if(mMyPageInfo != null) {
            MyPageInfoExt.Grade grade = MyPageInfoExt.Grade.getEnum(mMyPageInfo.getMy_grade());
            gradeIndex = grade.getIdx();
        }


        // An index outside 0..4 leaves whatever image the view already shows.
        if(gradeIndex > -1 && gradeIndex < arrGrade.length) {
            ((ImageView) findViewById(R.id.img_grade)).setImageResource(arrGrade[gradeIndex]);
        }

        int rank = 0;
        int login = 0;
        if(mMyPageInfo != null) {
            TreeMap<Integer, MyPageInfoExt.SpeakRank> mapRank = mMyPageInfo.getMapSpeakRank();
            if(mapRank != null) {
                // The rank map is keyed by student id, so this picks the learner's own entry; a
                // missing entry leaves the rank at 0.
                MyPageInfoExt.SpeakRank speakRank = mapRank.get(mMyPageInfo.getStudent_id());
                if(speakRank != null) {
                    rank = speakRank.rank_num;
                }
            }

            login = mMyPageInfo.getMonth_login();
        }
        ((TextView) findViewById(R.id.txt_this_month_speech_count)).setText(String.valueOf(rank));
        ((TextView) findViewById(R.id.txt_this_month_login_count)).setText(String.valueOf(login));

    }

    private void updateMonthCoin() {
        int total = 0;
        int thisMonth = 0;
        int study = 0;
        int login = 0;
        int level = 0;
        if(mMyPageInfo != null) {
            total = mMyPageInfo.getTot_coin();
            study = mMyPageInfo.getMonth_coin_study();
            login = mMyPageInfo.getMonth_coin_login();
            level = mMyPageInfo.getMonth_coin_level();
            thisMonth = mMyPageInfo.getMonth_coin();
        }
        ((TextView)findViewById(R.id.txt_study_coin)).setText(String.format("%,d", study));
        ((TextView)findViewById(R.id.txt_login_coin)).setText(String.format("%,d", login));
        ((TextView)findViewById(R.id.txt_level_coin)).setText(String.format("%,d", level));

        ((TextView)findViewById(R.id.txt_this_month_coin)).setText(String.format("%,d", thisMonth));
        ((TextView)findViewById(R.id.txt_total_coin)).setText(String.format("%,d", total));
    }

    /**
     * Lays out the five grade slots: the current grade shows the profile avatar, and the grades
     * just below and just above become tap-to-toggle detail views. Every slot shows its count.
     */
    private void updateLevel() {
        final int[] arrProfileLayout = { R.id.layout_profile_olive,
                R.id.layout_profile_aqua,
                R.id.layout_profile_rose,
                R.id.layout_profile_silver,
                R.id.layout_profile_gold };
        final int[] arrProfileImg = { R.id.img_profile_olive,
                R.id.img_profile_aqua,
                R.id.img_profile_rose,
                R.id.img_profile_silver,
                R.id.img_profile_gold };
        final int[] arrTxtCount = { R.id.txt_olive_count,
                R.id.txt_aqua_count,
                R.id.txt_rose_count,
                R.id.txt_silver_count,
                R.id.txt_gold_count };

        final int[] arrBalloonLayout = { R.id.layout_balloon_olive,
                R.id.layout_balloon_aqua,
                R.id.layout_balloon_rose,
                R.id.layout_balloon_silver,
                R.id.layout_balloon_gold };
        final int[] arrAchieveLayout = { R.id.layout_achieve_olive,
                R.id.layout_achieve_aqua,
                R.id.layout_achieve_rose,
                R.id.layout_achieve_silver,
                R.id.layout_achieve_gold };
        final int[] arrNextPoint = { R.id.layout_next_oliver,
                R.id.layout_next_aqua,
                R.id.layout_next_rose,
                R.id.layout_next_silver,
                R.id.layout_next_gold };

        int[] arrTxtNextPoint = { R.id.txt_next_oliver,
                R.id.txt_next_aqua,
                R.id.txt_next_rose,
                R.id.txt_next_silver,
                R.id.txt_next_gold };

        int[] arrLevelImage = { R.id.img_level_olive,
                R.id.img_level_aqua,
                R.id.img_level_rose,
                R.id.img_level_silver,
                R.id.img_level_gold };



        // These defaults apply only when no page info has loaded yet.
        int currGrade = MyPageInfoExt.Grade.OLIVE.getIdx();
        int nextGrade = MyPageInfoExt.Grade.AQUA.getIdx();
        int lastGrade = MyPageInfoExt.Grade.ROSE.getIdx();

        int[] gradeCount = null;
        int nextPoint = 0;
        if(mMyPageInfo != null) {
            currGrade = MyPageInfoExt.Grade.getEnum(mMyPageInfo.getMy_grade()).getIdx();

            // Worked cases: grade index 0 gives last -1 and next 1, so no slot gets the
            // previous-grade toggle; the top index gives next -1; index 2 gives last 1 and next 3.
            if(currGrade == 0) {
                lastGrade = -1;
                nextGrade = currGrade + 1;
            } else if(currGrade == MyPageInfoExt.Grade.getSize()-1) {
                lastGrade = MyPageInfoExt.Grade.getSize()-1 - 1;
                nextGrade = -1;
            } else {
                lastGrade = currGrade - 1;
                nextGrade = currGrade + 1;
            }

            gradeCount = mMyPageInfo.getGradeCount();
            // The server supplies the points needed for the next grade; the next-grade slot shows
            // it.
            nextPoint = mMyPageInfo.getNext_grade();
        }

        // The three branches are exclusive per slot. Slots that are none of current, last or next
        // only get their count text.
        for(int i = 0; i < arrProfileLayout.length; i++) {
            if(i == currGrade) {
                findViewById(arrProfileLayout[i]).setVisibility(View.VISIBLE);
                ((ImageView)findViewById(arrProfileImg[i])).setImageResource(MainActivity.Tutee.Tutee01.getResID());
                if(mMyInfo.getAvatarIndex() < MainActivity.Tutee.getSize()-1) {
                    ((ImageView)findViewById(arrProfileImg[i])).setImageResource(MainActivity.Tutee.getEnum(mMyInfo.getAvatarIndex()).getResID());
                }

            } else if(i == lastGrade) {
                // The slot index is stored as the view tag so the shared listener can find the
                // matching balloon, achieve and next-point layouts.
                findViewById(arrLevelImage[i]).setTag(i);
                findViewById(arrLevelImage[i]).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tap flips the selected state. For the grade below, selecting shows
                        // the balloon and achievement layouts and always hides the next-point
                        // layout.
                        v.setSelected(!v.isSelected());

                        findViewById(arrBalloonLayout[(int)v.getTag()]).setVisibility(v.isSelected()?View.VISIBLE:View.GONE);
                        findViewById(arrAchieveLayout[(int)v.getTag()]).setVisibility(v.isSelected()?View.VISIBLE:View.GONE);
                        findViewById(arrNextPoint[(int)v.getTag()]).setVisibility(View.GONE);
                    }
                });
            } else if(i == nextGrade) {
                ((TextView)findViewById(arrTxtNextPoint[i])).setText("+"+String.valueOf(nextPoint));

                findViewById(arrLevelImage[i]).setTag(i);
                findViewById(arrLevelImage[i]).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // For the grade above, selecting shows the balloon and next-point layouts,
                        // and the achievement layout is always hidden.
                        v.setSelected(!v.isSelected());
                        findViewById(arrBalloonLayout[(int)v.getTag()]).setVisibility(v.isSelected()?View.VISIBLE:View.GONE);
                        findViewById(arrNextPoint[(int)v.getTag()]).setVisibility(v.isSelected()?View.VISIBLE:View.GONE);
                        findViewById(arrAchieveLayout[(int)v.getTag()]).setVisibility(View.GONE);
                    }
                });
            }

            // gradeCount is read at the same slot index as the views, so its order must follow the
            // Grade indices; without page info every count shows 0.
            int count = 0;
            if(gradeCount != null) {
                count = gradeCount[i];
            }

            ((TextView)findViewById(arrTxtCount[i])).setText(String.valueOf(count));
        }
    }

    /**
     * Fills the speaking section: this month's point totals, the top scorer's points, today's
     * rank, and the change since yesterday, with a grade-colored circle behind the avatar.
     */
    private void updateMonthSpeakInfo() {
        int[] arrGradeCircle = {
                R.drawable.img_p_2_olive,
                R.drawable.img_p_2_aqua,
                R.drawable.img_p_2_rose,
                R.drawable.img_p_2_silver,
                R.drawable.img_p_2_gold
        };

        int monthTotalPoint = 0;
        int totalPoint = 0;
        int kingPoint = 0;
        int word = 0;
        int dialogue = 0;
        int basic = 0;
        int reading = 0;
        int myRank = 0;
        int rankVariance = 0;
        // Without page info, the olive circle is used.
        int gradeCircle = arrGradeCircle[0];

        MyPageInfoExt.SpeakRank topRank = null;

        if(mMyPageInfo != null) {
            totalPoint = mMyPageInfo.getTot_speak();
            word = mMyPageInfo.getWord();
            basic = mMyPageInfo.getBasic();
            dialogue = mMyPageInfo.getDialogue();
            reading = mMyPageInfo.getReading();

            if(mMyPageInfo.getMapSpeakRank() != null) {
                MyPageInfoExt.SpeakRank rank = mMyPageInfo.getMapSpeakRank().get(mMyPageInfo.getStudent_id());
                if(rank != null) {
                    monthTotalPoint = rank.sum_point;
                    myRank = rank.rank_num;
                }

                // 순위가 가장 높은 항목의 점수를 찾는다
                for(Map.Entry<Integer, MyPageInfoExt.SpeakRank> entry: mMyPageInfo.getMapSpeakRank().entrySet()) {
                    MyPageInfoExt.SpeakRank value = entry.getValue();
                    if(topRank == null) {
                        topRank = value;
                    } else {
                        if(topRank.rank_num > value.rank_num) {
                            topRank = value;
                        }
                    }
                }

                if(topRank != null) {
                    kingPoint = topRank.sum_point;
                }
            }

            // 어제꺼
            if(mMyPageInfo.getMapSpeakRankYesterday() != null) {
                MyPageInfoExt.SpeakRank rank = mMyPageInfo.getMapSpeakRankYesterday().get(mMyPageInfo.getStudent_id());
                if(rank != null && rank.rank_num > 0) {
                    // Variance is yesterday's rank minus today's: yesterday 5 and today 3 gives
                    // +2, a rise. Yesterday entries with rank 0 or less leave the variance at 0.
                    rankVariance = rank.rank_num - myRank;
                }
            }

            // The circle color follows the same Grade index as the trophy and level slots.
            gradeCircle = arrGradeCircle[MyPageInfoExt.Grade.getEnum(mMyPageInfo.getMy_grade()).getIdx()];
        }

        ((TextView)findViewById(R.id.txt_this_month_speak_point)).setText(String.format("%,d", monthTotalPoint));
        ((TextView)findViewById(R.id.txt_this_month_word_point)).setText(String.format("%,d", word));
        ((TextView)findViewById(R.id.txt_this_month_bs_point)).setText(String.format("%,d", basic));
        ((TextView)findViewById(R.id.txt_this_month_dialogue_point)).setText(String.format("%,d", dialogue));
        ((TextView)findViewById(R.id.txt_this_month_reading_point)).setText(String.format("%,d", reading));

        ((TextView)findViewById(R.id.txt_totla_speak_point)).setText(String.format("%,d", totalPoint));
        ((TextView)findViewById(R.id.txt_speech_king_point)).setText(String.format("%,d", kingPoint));
        
        ((ImageView)findViewById(R.id.img_my_rank_bg)).setImageResource(gradeCircle);
        ((ImageView)findViewById(R.id.img_my_profile)).setImageResource(MainActivity.Tutee.Tutee01.getResID());
        // Same avatar rule as updateLevel: the first tutee image stays unless the index is below
        // getSize()-1.
        if(mMyInfo.getAvatarIndex() < MainActivity.Tutee.getSize()-1) {
            ((ImageView)findViewById(R.id.img_my_profile)).setImageResource(MainActivity.Tutee.getEnum(mMyInfo.getAvatarIndex()).getResID());
        }

        ((TextView)findViewById(R.id.txt_my_ranking_var)).setText(String.valueOf(rankVariance));

        // For a drop, only the down arrow stays visible because the number text is hidden. The
        // zero and rise branches keep the number visible, with their own color.
        if(rankVariance < 0) {
            // 하락이미지
            ((ImageView)findViewById(R.id.img_my_ranking_var)).setImageResource(R.drawable.img_p_ic_down);
            ((TextView)findViewById(R.id.txt_my_ranking_var)).setTextColor(getResources().getColor(R.color.color_13));
            ((TextView)findViewById(R.id.txt_my_ranking_var)).setVisibility(View.GONE);
        } else if(rankVariance == 0) {
            // 유지이미지
            ((ImageView)findViewById(R.id.img_my_ranking_var)).setImageResource(R.drawable.img_p_ic_none);
            ((TextView)findViewById(R.id.txt_my_ranking_var)).setTextColor(getResources().getColor(R.color.color_05));
        } else if(rankVariance > 0) {
            // 상승이미지
            ((ImageView)findViewById(R.id.img_my_ranking_var)).setImageResource(R.drawable.img_p_ic_up);
            ((TextView)findViewById(R.id.txt_my_ranking_var)).setTextColor(getResources().getColor(R.color.color_25));
        }

        ((TextView)findViewById(R.id.txt_my_ranking_today)).setText(String.valueOf(myRank));

        ((TextView)findViewById(R.id.txt_version)).setText("현재 버전" + " " + Utils.getVersionName(MyPageExtActivity.this));

        // The history screen receives the class ID under "classID" and the user ID under the key
        // "userInfo".
        findViewById(R.id.layout_go_all_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyPageExtActivity.this, MyPageLearnDetailActivity.class);
                intent.putExtra("classID", mMyInfo.getClassID());
                intent.putExtra("userInfo", mMyInfo.getUserID());
                startActivity(intent);
            }
        });
    }

    /**
     * Shows completion counts for tutor levels 3 to 6, then wires the level guide button.
     */
    private void updateTutorLevel() {

        int[] arrLevel = { R.id.txt_level_e3_last,
                R.id.txt_level_e4_last,
                R.id.txt_level_e5_last,
                R.id.txt_level_e6_last };
        int[] arrCount = new int[arrLevel.length];
        if(mMyPageInfo != null) {
            TreeMap<Integer, ReportInfo.LevelState> mapLevel = mMyPageInfo.getMapLevelState();
            if(mapLevel != null) {
                // Level i maps to slot i-3: level 5 lands in arrCount[2] and is shown in
                // txt_level_e5_last. A level absent from the map shows 0.
                for(int i = 3; i < 7; i++) {
                    ReportInfo.LevelState lvState = mapLevel.get(i);
                    int count = 0;
                    if(lvState != null) {
                        count = lvState.complete_cnt;
                    }
                    arrCount[(i-3)] = count;
                }
            }
        }

        for(int i = 0; i < arrCount.length; i++) {
            ((TextView)findViewById(arrLevel[i])).setText(String.valueOf(arrCount[i]));
        }

        findViewById(R.id.btn_tutor_level_guide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTutorLevelPopup();
            }
        });
    }

    /**
     * Resets the event card to its "no event" state, then fills it from the first current event,
     * or failing that the first past event.
     */
    private void updateEvent() {

        findViewById(R.id.layout_event).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        TextView txt_event_status = (TextView)findViewById(R.id.txt_event_status);
        TextView txt_event_title = (TextView)findViewById(R.id.txt_event_title);
        TextView txt_event_term = (TextView)findViewById(R.id.txt_event_term);
        ImageView img_event_status = (ImageView)findViewById(R.id.img_event_status);
        ImageView img_arrow_right = (ImageView)findViewById(R.id.img_arrow_right);

        // The reset runs on every call, so a failed or null response leaves the empty-state text
        // rather than stale event data.
        txt_event_status.setVisibility(View.GONE);
        txt_event_title.setVisibility(View.GONE);
        txt_event_term.setText("진행중인 이벤트가 없습니다.");
        img_event_status.setEnabled(false);
        img_arrow_right.setVisibility(View.GONE);

        if(mEventInfo != null) {
            ArrayList<Event> arrNow = mEventInfo.arrNowEvent;
            ArrayList<Event> arrPast = mEventInfo.arrPastEvent;
            // The card turns visible if either list has entries; the term text is overwritten
            // below.
            if((arrNow != null && arrNow.size() > 0) || (arrPast != null && arrPast.size() > 0)) {
                txt_event_status.setVisibility(View.VISIBLE);
                txt_event_title.setVisibility(View.VISIBLE);
                txt_event_term.setText("진행중인 이벤트가 없습니다.");
                img_event_status.setEnabled(false);
                img_arrow_right.setVisibility(View.VISIBLE);
                String title = "";
                String term = "";
                String status = "";

                Event event = null;
                // Past is checked first and current second, so a current event overrides. With
                // both lists non-empty, the status is "진행중" and the first current event is shown.
                if(arrPast != null && arrPast.size() > 0) {
                    status = "종료";
                    event = arrPast.get(0);
                }
                if(arrNow != null && arrNow.size() > 0) {
                    status = "진행중";
                    event = arrNow.get(0);
                    // Only a current event enables the status text and icon; a past-only result
                    // leaves the icon disabled.
                    txt_event_status.setEnabled(true);
                    img_event_status.setEnabled(true);
                }

                if(event != null) {
                    title = event.event_title;
                    // The term is the start and end dates joined as "start ~ end".
                    term = event.event_sdate + " ~ " + event.event_edate;
                }
                txt_event_status.setText(status);
                txt_event_title.setText(title);
                txt_event_term.setText(term);

            }
        }


    }

    /**
     * Reloads the user synchronously, shows a progress dialog, and sends the page-info request
     * from a background task. Each of the three listener callbacks redraws through updateControl
     * and dismisses the dialog.
     */
    private void loadMyPageInfo() {
        mMyInfo = BaseLocalModel.getUserInfoFromSerialize();

        final Dialog progressDialog = PopupUtil.showProgressPopup(MyPageExtActivity.this, getString(R.string.guide_data_initialize));

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                mDataManager.getMyPageInfoExt(mMyInfo.getOrgID(), mMyInfo.getClassID(), mMyInfo.getUserID(),
                        new HttpResponseListener<MyPageInfoExt>() {
                            @Override
                            public void onResponse(int requestCode, JSONObject requestData, MyPageInfoExt object) {
                                if(object != null) {
                                    // A null success body keeps the previous mMyPageInfo; the
                                    // screen is redrawn either way.
                                    mMyPageInfo = object;
                                }
                                updateControl();
                                if(progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }

                            @Override
                            public void onResponseError(int requestCode, JSONObject requestData, String errorCode, String message) {
                                updateControl();
                                if(progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }

                            @Override
                            public void onRequestFail(int requestCode, String responseText) {
                                updateControl();
                                if(progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }
                        });

                return null;
            }
        }.execute();


    }

    private void loadEventList() {
        // Events are requested by the user's org ID only; every outcome ends in updateEvent.
        new HttpRequesterTutor().request(new GetEventList(mMyInfo.getOrgID(), new HttpResponseListener<EventInfo>() {
            @Override
            public void onResponse(int requestCode, JSONObject requestData, EventInfo object) {
                mEventInfo = object;
                updateEvent();
            }

            @Override
            public void onResponseError(int requestCode, JSONObject requestData, String errorCode, String message) {
                updateEvent();
            }

            @Override
            public void onRequestFail(int requestCode, String responseText) {
                updateEvent();
            }
        }));
    }

    /**
     * Builds a cancelable, untitled dialog with a transparent window background; the close button
     * or back key dismisses it.
     */
    private void showCoinSpeakGUidePopup(){
        final Dialog dialog = new Dialog(MyPageExtActivity.this);
        dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
        dialog.getWindow().setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ) );
        dialog.setContentView(R.layout.popup_dialog_my_page_coin_speak_guide);
        dialog.setCancelable(true);

        dialog.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Same dialog setup as the coin guide, but with the tutor-level layout and a formatted bonus
     * line.
     */
    private void showTutorLevelPopup(){
        final Dialog dialog = new Dialog(MyPageExtActivity.this);
        dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
        dialog.getWindow().setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ) );
        dialog.setContentView(R.layout.popup_dialog_my_page_tutor_level_guide);
        dialog.setCancelable(true);

        ((TextView)dialog.findViewById(R.id.txt_level_bonus)).setText(String.format(getString(R.string.guide_tutor_level6), TutorApp.getApplication().getAchieveInfo().getLvpass()));

        dialog.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
