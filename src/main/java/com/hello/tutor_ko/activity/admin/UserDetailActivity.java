/*
 * Shows one learner's weekly report: name, rank trophy, and two line charts (coins and speech),
 * each switchable between this week and last week. The UserInfo from the launching intent is shown
 * at once with all-zero charts. loadListData then requests the report through DataManager, and on
 * success updateControl redraws both charts for the selected tabs and fills the four weekly
 * totals. The four tab listeners and updateControl all go through showChart, which turns a list of
 * daily counts into a LineSet, sizes the y axis and marks today on this-week charts. The tab
 * views' selected state is the only record of which week each chart shows.
 */
package com.hello.tutor_ko.activity.admin;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.db.chart.Tools;
import com.db.chart.model.LineSet;
import com.db.chart.view.AxisController;
import com.db.chart.view.ChartView;
import com.db.chart.view.LineChartView;
import com.hello.tutor_ko.R;
import com.hello.tutor_ko.activity.BaseActivity;
import com.hello.tutor_ko.database.DataManager;
import com.hello.tutor_ko.net.http.HttpResponseListener;
import com.hello.tutor_ko.net.protocol.tutor.model.MyPageInfo;
import com.hello.tutor_ko.net.protocol.tutor.model.UserInfo;
import com.hello.tutor_ko.utils.TimeUtil;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

public class UserDetailActivity extends BaseActivity {

    private LineChartView mChartCoin;
    private LineChartView mChartSpeech;
    private DataManager mDataManager;

    /**
     * Read from the "classID" extra; it is 0 when the extra is absent.
     */
    private int mClassID;
    /**
     * Null when the intent carries no "userInfo" extra; then the header, loading and totals are
     * all skipped and both charts stay at zero.
     */
    private UserInfo mUserInfo;

    /**
     * Period captions from TimeUtil, computed once in initControl and reused by the tab listeners
     * when the caption is swapped.
     */
    private String mThisWeekPeriod;
    private String mLastWeekPeriod;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_detail);

        mDataManager = new DataManager();

        initExtra();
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

    private void initExtra() {
        if(getIntent() != null) {
            // The getIntent check guards both reads; mUserInfo may still be null if the extra was
            // never put.
            mClassID = getIntent().getIntExtra("classID", 0);
            mUserInfo = (UserInfo)getIntent().getSerializableExtra("userInfo");
        }
    }

    @Override
    protected void initControl() {
        super.initControl();

        setActionBarTitleCenter();
        setActionBarTitleColor(getResources().getColor(R.color.color_01));
        setActionBarBackgroundColor(getResources().getColor(R.color.color_12));
        setTitle(R.string.title_learning_present_condition_individual);

        mThisWeekPeriod = TimeUtil.getReportThisWeekPeriodFormat();
        mLastWeekPeriod = TimeUtil.getReportLastWeekPeriodFormat();

        // Both charts start on this week, matching the tabs selected further down.
        onChangePeriod((TextView) findViewById(R.id.txt_speech_period), mThisWeekPeriod);
        onChangePeriod((TextView) findViewById(R.id.txt_coin_period), mThisWeekPeriod);

        mChartCoin = (LineChartView) findViewById(R.id.chart_line_coin);
        mChartSpeech = (LineChartView) findViewById(R.id.chart_line_speech);

        if(mUserInfo != null) {
            ((TextView) findViewById(R.id.txt_name)).setText(mUserInfo.getDisplayName());
            // Falls back to the user name when the display name is null or empty, overwriting the
            // text just set.
            if(mUserInfo.getDisplayName() == null || mUserInfo.getDisplayName().length() == 0)
                ((TextView) findViewById(R.id.txt_name)).setText(mUserInfo.getUserName());

            // A placeholder rank of all -1 values is stored back into mUserInfo so that
            // getRankLevel().getTropy() below always has an object to call.
            if(mUserInfo.getRankLevel() == null)
                mUserInfo.setRankLevel(new MyPageInfo.RankLevel(-1,-1, -1,-1));

            ((ImageView) findViewById(R.id.img_rank)).setImageResource(mUserInfo.getRankLevel().getTropy());
        }

        // The request is asynchronous, so the listeners and zero charts below are in place before
        // updateControl can run from the response.
        loadListData();

        findViewById(R.id.layout_last_week_coin).setSelected(false);
        findViewById(R.id.layout_last_week_coin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the tab already selected do nothing. Otherwise the tapped tab becomes
                // selected and its sibling is set to the opposite. For example, tapping last week
                // turns it from false to true, and this week becomes !true, which is false.
                if(!v.isSelected()) {
                    v.setSelected(!v.isSelected());
                    findViewById(R.id.layout_this_week_coin).setSelected(!v.isSelected());
                    onChangePeriod((TextView) findViewById(R.id.txt_coin_period), mLastWeekPeriod);

                    // Passing null makes showChart draw seven zero points when no data has arrived
                    // yet.
                    ArrayList<Integer> arrayList = null;
                    if(mUserInfo != null && mUserInfo.getArrLastWeekCoin() != null)
                        arrayList = mUserInfo.getArrLastWeekCoin();
                    // isThis is false here, so no day is marked as today and dots stay visible.
                    showChart(mChartCoin, arrayList, true, false);
                }
            }
        });

        findViewById(R.id.layout_this_week_coin).setSelected(true);
        findViewById(R.id.layout_this_week_coin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!v.isSelected()) {
                    v.setSelected(!v.isSelected());
                    // The ternary gives the same result as !v.isSelected(), which is false once v
                    // is selected.
                    findViewById(R.id.layout_last_week_coin).setSelected(!v.isSelected() ? true : false);
                    onChangePeriod((TextView) findViewById(R.id.txt_coin_period), mThisWeekPeriod);

                    ArrayList<Integer> arrayList = null;
                    if(mUserInfo != null && mUserInfo.getArrThisWeekCoin() != null)
                        arrayList = mUserInfo.getArrThisWeekCoin();
                    showChart(mChartCoin, arrayList, true, true);
                }
            }
        });

        findViewById(R.id.layout_last_week_speech).setSelected(false);
        findViewById(R.id.layout_last_week_speech).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!v.isSelected()) {
                    v.setSelected(!v.isSelected());
                    findViewById(R.id.layout_this_week_speech).setSelected(v.isSelected() ? false : true);
                    onChangePeriod((TextView) findViewById(R.id.txt_speech_period), mLastWeekPeriod);

                    ArrayList<Integer> arrayList = null;
                    if(mUserInfo != null && mUserInfo.getArrLastWeekSpeech() != null)
                        arrayList = mUserInfo.getArrLastWeekSpeech();
                    showChart(mChartSpeech, arrayList, false, false);
                }
            }
        });

        findViewById(R.id.layout_this_week_speech).setSelected(true);
        findViewById(R.id.layout_this_week_speech).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!v.isSelected()) {
                    v.setSelected(!v.isSelected());
                    findViewById(R.id.layout_last_week_speech).setSelected(!v.isSelected());
                    onChangePeriod((TextView) findViewById(R.id.txt_speech_period), mThisWeekPeriod);

                    ArrayList<Integer> arrayList = null;
                    if(mUserInfo != null && mUserInfo.getArrThisWeekSpeech() != null)
                        arrayList = mUserInfo.getArrThisWeekSpeech();
                    showChart(mChartSpeech, arrayList, false, true);
                }
            }
        });

        // Initial draws with no data; every day plots as zero and the y axis tops out at 5.
        showChart(mChartCoin, null, true, true);
        showChart(mChartSpeech, null, false, true);
    }

    @Override
    protected void updateControl() {
        // The week to draw is read back from each chart's tab selection, so a tab switched during
        // loading is respected.
        if(mUserInfo != null) {
            boolean isThisWeekCoin = findViewById(R.id.layout_this_week_coin).isSelected();
            boolean isThisWeekSpeech = findViewById(R.id.layout_this_week_speech).isSelected();

            ArrayList<Integer> arrThisWeekCoin = mUserInfo.getArrThisWeekCoin();
            ArrayList<Integer> arrLastWeekCoin = mUserInfo.getArrLastWeekCoin();
            ArrayList<Integer> arrThisWeekSpeech = mUserInfo.getArrThisWeekSpeech();
            ArrayList<Integer> arrLastWeekSpeech = mUserInfo.getArrLastWeekSpeech();

            showChart(mChartCoin, isThisWeekCoin ? arrThisWeekCoin : arrLastWeekCoin, true, isThisWeekCoin);
            showChart(mChartSpeech, isThisWeekSpeech ? arrThisWeekSpeech : arrLastWeekSpeech, false, isThisWeekSpeech);

            // Each week's daily values are summed for the total labels; a null list leaves its
            // total at 0.
            int sumThisWeekCoin = 0;
            int sumLastWeekCoin = 0;
            int sumThisWeekSpeech = 0;
            int sumLastWeekSpeech = 0;

            if(arrThisWeekCoin != null)
                for(Integer i : arrThisWeekCoin)
                    sumThisWeekCoin += i;
            if(arrLastWeekCoin != null)
                for(Integer i : arrLastWeekCoin)
                    sumLastWeekCoin += i;

            if(arrThisWeekSpeech != null)
                for(Integer i : arrThisWeekSpeech)
                    sumThisWeekSpeech += i;
            if(arrLastWeekSpeech != null)
                for(Integer i : arrLastWeekSpeech)
                    sumLastWeekSpeech += i;

            ((TextView) findViewById(R.id.txt_this_week_coin)).setText(String.format("%,d", sumThisWeekCoin));
            ((TextView) findViewById(R.id.txt_last_week_coin)).setText(String.format("%,d", sumLastWeekCoin));
            ((TextView) findViewById(R.id.txt_this_week_speech)).setText(String.format("%,d", sumThisWeekSpeech));
            ((TextView) findViewById(R.id.txt_last_week_speech)).setText(String.format("%,d", sumLastWeekSpeech));
        }
    }

    private void onChangePeriod(TextView txtView, String date) {
        txtView.setText(date);
    }

    @Override
    protected void loadListData() {
        super.loadListData();

        // Without a user there is nothing to request, and the progress bar is never shown.
        if(mUserInfo != null) {
            showProgress(true);

            // Only a successful response redraws via updateControl, which reads mUserInfo. Error
            // and failure just hide the progress bar and leave the zero charts in place.
            mDataManager.getReportUserInfo(mUserInfo, new HttpResponseListener<UserInfo>() {
                @Override
                public void onResponse(int responseCode, JSONObject requestAttribute, UserInfo userInfo) {
                    showProgress(false);
                    updateControl();
                }

                @Override
                public void onResponseError(int responseCode, JSONObject requestAttribute, String errorMessage, String debugMessage) {
                    showProgress(false);
                }

                @Override
                public void onRequestFail(int responseCode, String responseData) {
                    showProgress(false);
                }
            });
        }
    }

    /**
     * Redraws one chart. isCoin picks the coin or speech colour set, and isThis decides whether
     * today is highlighted and dots hidden. Called at setup, on each tab switch and after loading,
     * always on one of the same two chart views.
     */
    private void showChart(ChartView chart, ArrayList<Integer> arrayList, boolean isCoin, boolean isThis) {
        String[] labels = getResources().getStringArray(R.array.week_name_myinfo);
        // Default of seven zeros, one per label, used when no list is given.
        float[] values = { 0f, 0f, 0f, 0f, 0f, 0f, 0f };

        if(arrayList != null) {
            values = listToArray(arrayList);
        }

        int graphLineColor = getResources().getColor(R.color.color_22);
        int graphDotColor = getResources().getColor(R.color.color_23);
        int graphXAxisTextColor = getResources().getColor(R.color.color_05);
        int graphTextActiveColor = getResources().getColor(R.color.color_23);
        int graphAreaColor = getResources().getColor(R.color.color_21);
        int dotTextColor_normal = getResources().getColor(R.color.color_04);
        int dotTextColor_active = getResources().getColor(R.color.color_22);

        // Speech charts swap line, dot, highlight, fill and active-dot-text colours; axis label
        // and normal dot text colours are shared.
        if(!isCoin) {
            graphLineColor = getResources().getColor(R.color.color_12);
            graphDotColor = getResources().getColor(R.color.color_13);
            graphTextActiveColor = getResources().getColor(R.color.color_13);

            graphAreaColor = getResources().getColor(R.color.color_11);
            dotTextColor_active = getResources().getColor(R.color.color_13);
        }

        float max = 0;

        int todayPosition = -1;
        // values is non-null here, since listToArray only returns null for a null list, which is
        // already excluded above.
        if(values != null) {
            if(isThis) {
                Calendar calendar = Calendar.getInstance();
                // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. Subtracting 1
                // gives a 0–6 index, e.g. Wednesday gives 4, so labels index 0 is taken as Sunday.
                // It stays -1 for last-week charts.
                todayPosition = calendar.get(Calendar.DAY_OF_WEEK) - 1;
            }

            for (int i = 0; i < values.length; i++)
                if(max < values[i])
                    max = values[i];

            // The y axis runs from 0 to the largest value plus 5. For example, values {3, 10, 4,
            // 0, 0, 0, 0} give max 15, and an all-zero week gives 5, so the axis range is never
            // empty.
            max += 5;

            // The chart is reset before the new set is added because the same view is redrawn on
            // every call.
            chart.reset();

            LineSet dataset = new LineSet(labels, values, todayPosition);
            dataset.setColor(graphLineColor)
                    .setDotsColor(graphDotColor)
                    .setDotsStrokeColor(graphDotColor)
                    .setFill(graphAreaColor)
                    .setDotsRadius(getResources().getDimensionPixelSize(R.dimen.unit_dp_size_2))
                    .setDotsText(getResources().getDimensionPixelOffset(R.dimen.font_size_10), dotTextColor_normal, dotTextColor_active)
                    .setSmooth(false)
                    .setThickness(getResources().getDimensionPixelSize(R.dimen.unit_dp_size_2));

            // On this week's chart the dots are hidden.
            if(isThis)
                dataset.setDotsInvisible();

            chart.addData(dataset);
        }

        // max is truncated to int for the axis border; todayPosition is also passed as the label
        // highlight index.
        chart.setAxisBorderValues(0, (int)max, 1)
                .setXLabels(AxisController.LabelPosition.OUTSIDE)
                .setYLabels(AxisController.LabelPosition.NONE)
                .setLabelsColor(graphXAxisTextColor)
                .setLabelsColorHighlight(graphTextActiveColor)
                .setHighlightIndex(todayPosition, -1)
                .setFontSize(getResources().getDimensionPixelOffset(R.dimen.font_size_13))
                .setYAxis(false)
                .setStep(2)
                .setBorderSpacing(Tools.fromDpToPx(5))
                .setAxisColor(getResources().getColor(R.color.color_03))
                .setAxisThickness(getResources().getDimensionPixelSize(R.dimen.unit_dp_size_2));
        chart.show();
    }
    /**
     * Converts Integer counts to floats for LineSet, keeping the list's length and order. A null
     * list returns null.
     */
    private float[] listToArray(ArrayList<Integer> arrayList) {
        float[] arrFloat = null;
        if(arrayList == null)
            return arrFloat;

        arrFloat = new float[arrayList.size()];
        for(int i = 0; i < arrayList.size(); i++)
            arrFloat[i] = (float)arrayList.get(i);

        return arrFloat;
    }

    /**
     * Shown before the report request and hidden by each of its three callbacks.
     */
    private void showProgress(boolean isShow) {
        findViewById(R.id.progressbar_loading).setVisibility(isShow ? View.VISIBLE : View.GONE);
    }
}
