/*
 * Shows a learner's monthly study record on a calendar, with month totals, class rank and a
 * per-day breakdown. The class ID and user ID come from the intent. Each visible month is then
 * fetched from the server, and the result is kept in mMonthLearnStatus, which both updateControl
 * and showDay read. Changing month redraws everything from a new request. Tapping a day fills the
 * lower panel from the cached month data without any request.
 */
package com.hello.tutor_ko.activity.mypage;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.hello.tutor_ko.R;
import com.hello.tutor_ko.activity.BaseActivity;
import com.hello.tutor_ko.net.http.HttpRequesterTutor;
import com.hello.tutor_ko.net.http.HttpResponseListener;
import com.hello.tutor_ko.net.protocol.mypage.GetMyCalendarInfo;
import com.hello.tutor_ko.net.protocol.mypage.model.MonthLearnStatus;
import com.hello.tutor_ko.utils.TimeUtil;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * 월간 학습 내역. 달력(CalendarView)에 날짜별 코인과 스피킹 점수를 표시하고, 날짜를 누르면 그날의
 * 상세 내역을 보여준다. MyPageExtActivity 가 classID 와 userInfo(사용자 ID)로 연다.
 */
public class MyPageLearnDetailActivity extends BaseActivity {

    /**
     * Both IDs default to 0 when the extra is absent, and they are sent with every month request.
     */
    private int mClassID;
    private int mUserID;

    private CalendarView mCalendarView;
    /**
     * Holds the last month result received. It is null before the first response and after an
     * error or failure, and null makes updateControl draw an empty calendar and zeros.
     */
    private MonthLearnStatus mMonthLearnStatus = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_page_learn_detail);

        // The IDs must be read before the first request. initControl must also run before
        // loadMonthLearnStatus, because the request takes its month from mCalendarView.
        getExtra();
        initControl();
        loadMonthLearnStatus();
    }

    protected void getExtra() {
        if (getIntent() != null) {
            mClassID = getIntent().getIntExtra("classID", 0);
            // The "userInfo" extra holds the user ID as an int, and the same ID is the key for the
            // class rank lookup.
            mUserID = getIntent().getIntExtra("userInfo", 0);
        }
    }

    @Override
    protected void initControl() {
        super.initControl();
        setActionBarTitleCenter();
        setActionBarTitleColor(getResources().getColor(R.color.color_01));
        setActionBarBackgroundColor(getResources().getColor(R.color.color_12));
        setTitle(getString(R.string.mypage_learn_history));

        mCalendarView = (CalendarView) findViewById(R.id.calendar_learn);
        // Only a tap is handled; a long press does nothing.
        mCalendarView.setEventHandler(new CalendarView.EventHandler() {
            @Override
            public void onDayClick(Date date) {
                showDay(date);
            }

            @Override
            public void onDayLongPress(Date date) {
            }
        });

        findViewById(R.id.btn_prev_month).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The calendar is moved first, so getCurrentDate already returns the new month
                // when the request is built.
                mCalendarView.prevMonth();
                loadMonthLearnStatus();
            }
        });
        findViewById(R.id.btn_next_month).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCalendarView.nextMonth();
                loadMonthLearnStatus();
            }
        });
    }

    /**
     * 달력에 보이는 달(yyyyMM)의 학습 현황을 요청한다. 실패하면 빈 달력을 보여준다.
     */
    private void loadMonthLearnStatus() {
        // The month string comes from the calendar's current date, so the request always matches
        // the month on screen.
        String month = TimeUtil.getMonthLearnStartFormat(mCalendarView.getCurrentDate());

        // Each response or failure replaces the cached month and redraws. A server error and a
        // failed request are treated alike, as an empty month.
        new HttpRequesterTutor().request(new GetMyCalendarInfo(mClassID, mUserID, month, new HttpResponseListener<MonthLearnStatus>() {
            @Override
            public void onResponse(int requestCode, JSONObject requestData, MonthLearnStatus object) {
                mMonthLearnStatus = object;
                updateControl();
            }

            @Override
            public void onResponseError(int requestCode, JSONObject requestData, String errorCode, String message) {
                mMonthLearnStatus = null;
                updateControl();
            }

            @Override
            public void onRequestFail(int requestCode, String responseText) {
                mMonthLearnStatus = null;
                updateControl();
            }
        }));
    }

    @Override
    protected void updateControl() {
        // Counters start at 0, so a missing month shows zeros rather than the previous month's
        // numbers.
        int monthCoin = 0;
        int monthLogin = 0;
        int rank = 0;
        int totalCoin = 0;
        int totalSpeak = 0;

        if (mMonthLearnStatus != null) {
            mCalendarView.updateCalendar(mMonthLearnStatus.mapLearnData);

            monthCoin = mMonthLearnStatus.month_coin;
            monthLogin = mMonthLearnStatus.month_login;
            totalCoin = mMonthLearnStatus.tot_coin;
            totalSpeak = mMonthLearnStatus.tot_speak;
            // 반 순위는 student_id 로 찾는다
            if (mMonthLearnStatus.mapClassRank != null && mMonthLearnStatus.mapClassRank.get(mUserID) != null) {
                // Rank stays 0 when the rank map is absent or has no entry for this user.
                rank = mMonthLearnStatus.mapClassRank.get(mUserID).ranknum;
            }
        } else {
            // The no-argument updateCalendar is the empty-calendar path used when there is no
            // month data.
            mCalendarView.updateCalendar();
        }

        ((TextView) findViewById(R.id.txt_month_coin)).setText(String.format("%,d", monthCoin));
        ((TextView) findViewById(R.id.txt_month_login)).setText(String.valueOf(monthLogin));
        ((TextView) findViewById(R.id.txt_month_rank)).setText(String.valueOf(rank));
        ((TextView) findViewById(R.id.txt_total_coin)).setText(String.format("%,d", totalCoin));
        ((TextView) findViewById(R.id.txt_total_speak)).setText(String.format("%,d", totalSpeak));

        // 달이 바뀌면 선택한 날의 내역은 지운다
        ((TextView) findViewById(R.id.txt_day_title)).setText(R.string.mypage_tap_day);
        // Hiding the panel here means a day is only shown again after a new tap reads the freshly
        // loaded data.
        findViewById(R.id.layout_day).setVisibility(View.GONE);
    }

    /**
     * 선택한 날의 코인(학습, 로그인, 레벨)과 스피킹 점수(파트별)를 보여준다. 학습하지 않은 날은 0.
     */
    private void showDay(Date date) {
        // The day of month is the key into mapLearnData, so the lookup ignores year and month and
        // relies on the cached data being for the visible month.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        MonthLearnStatus.MonthLearnData data = null;
        if (mMonthLearnStatus != null && mMonthLearnStatus.mapLearnData != null) {
            data = mMonthLearnStatus.mapLearnData.get(calendar.get(Calendar.DAY_OF_MONTH));
        }
        // A day with no entry, or no month data at all, falls back to a new MonthLearnData whose
        // values are shown instead.
        if (data == null) {
            data = new MonthLearnStatus.MonthLearnData();
        }

        ((TextView) findViewById(R.id.txt_day_title)).setText(TimeUtil.getMonthLearnTitleFormat(calendar));
        ((TextView) findViewById(R.id.txt_day_coin)).setText(String.format("%,d", data.coin));
        ((TextView) findViewById(R.id.txt_day_coin_study)).setText(String.format("%,d", data.coin_study));
        ((TextView) findViewById(R.id.txt_day_coin_login)).setText(String.format("%,d", data.coin_login));
        ((TextView) findViewById(R.id.txt_day_coin_level)).setText(String.format("%,d", data.coin_level));
        ((TextView) findViewById(R.id.txt_day_speak)).setText(String.format("%,d", data.speak));
        ((TextView) findViewById(R.id.txt_day_speak_word)).setText(String.format("%,d", data.speak_word));
        ((TextView) findViewById(R.id.txt_day_speak_basic)).setText(String.format("%,d", data.speak_basic));
        ((TextView) findViewById(R.id.txt_day_speak_dialogue)).setText(String.format("%,d", data.speak_dialogue));
        ((TextView) findViewById(R.id.txt_day_speak_reading)).setText(String.format("%,d", data.speak_reading));
        ((TextView) findViewById(R.id.txt_day_login)).setText(String.valueOf(data.login));
        // Counts use "%,d", which adds the locale's grouping separator, e.g. 12345 becomes 12,345
        // in an English locale; the login count is shown without grouping. The panel is then made
        // visible, undoing the hide done in updateControl.
        findViewById(R.id.layout_day).setVisibility(View.VISIBLE);
    }
}
