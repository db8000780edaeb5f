/*
 * Shows the user's my-page screen, with a weekly coin line chart and five rank-level slots.
 * onCreate sets up the toolbar, the chart (first drawn with zeroes) and the buttons, then
 * loadMyPageInfo starts the request from an AsyncTask. Each listener outcome (success, error
 * response or failed request) calls updateControl, which reads the shared mMyPageInfo to redraw
 * the chart and level views. initControl must run before loadMyPageInfo, because the callbacks
 * draw into mChartCoinHistory, which initControl assigns.
 */
package com.hello.tutor_ko.activity.mypage;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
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
import com.hello.tutor_ko.net.http.HttpRequesterTutor;
import com.hello.tutor_ko.net.http.HttpResponseListener;
import com.hello.tutor_ko.net.protocol.tutor.GetMyPageInfo;
import com.hello.tutor_ko.net.protocol.tutor.model.BaseLocalModel;
import com.hello.tutor_ko.net.protocol.tutor.model.MyPageInfo;
import com.hello.tutor_ko.net.protocol.tutor.model.UserInfo;
import com.hello.tutor_ko.utils.PopupUtil;
import com.hello.tutor_ko.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class MyPageActivity extends BaseActivity {

    /* Declaration Variables		    ================================================================================= */

    private UserInfo mMyInfo;
    /**
     * Set only by a successful response with a non-null body, so after a failed load the screen
     * keeps whatever was loaded before, or nothing on the first try.
     */
    private MyPageInfo mMyPageInfo;
    private DataManager mDataManager;

    /* Declaration GUI Variables 	    ================================================================================= */

    private LineChartView mChartCoinHistory;

    /* Initialize Activity 	    		================================================================================= */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_page);

        mDataManager = new DataManager();
        // This order matters: updateChart, reached from the request callbacks, calls showChart on
        // mChartCoinHistory, which initControl assigns.
        getExtra();
        initControl();
        loadMyPageInfo();
    }

    protected void getExtra() {

        if (getIntent() != null) {
        }
    }

    @Override
    protected void initControl() {
        super.initControl();

        setActionBarTitleCenter();
        setActionBarTitleColor(getResources().getColor(R.color.color_01));
        setActionBarBackgroundColor(getResources().getColor(R.color.color_12));
        setTitle(getResources().getString(R.string.title_my_page_top));

        mChartCoinHistory = (LineChartView) findViewById(R.id.chart_line_coin);

        findViewById(R.id.btn_rank_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLevelTutorialPopup();
            }
        });

        // Tapping the toolbar title reloads the data, which shows the progress dialog again and
        // repeats the whole request and redraw cycle.
        mToolbar.findViewById(R.id.toolbar_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMyPageInfo();
            }
        });

        // With null data showChart substitutes seven zeroes, so an empty chart with a Y range of 0
        // to 5 is drawn before any data arrives.
        showChart(mChartCoinHistory, null);

        findViewById(R.id.btn_edit_profile_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showInputPhoneNumberPopUp(new Utils.Callback() {
                    @Override
                    public void result(Object data){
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

    @Override
    protected void updateControl() {
        updateChart();
        // The chart is refreshed on every call, but the level slots only change once a rank level
        // has been received.
        if (mMyPageInfo != null && mMyPageInfo.getMyRankLevel() != null) {
            MyPageInfo.RankLevel level = mMyPageInfo.getMyRankLevel();
            updateLevel(level.getIndex(), level.getTropy(), mMyPageInfo.getPointGrade().getArrRankLevel());
        }
    }
    /**
     * The four arrays below are parallel and indexed by slot, from gold to olive, so they must
     * keep the same length and order. myLevel is the index of the user's slot, and a negative
     * value marks a user left out of grading. For example, with myLevel 2 only the rose layout is
     * shown, holding myLevelRes as its image, and its count text is hidden. The other slots'
     * layouts are hidden and their texts keep their current visibility.
     */
    private void updateLevel(int myLevel, int myLevelRes, ArrayList<MyPageInfo.RankLevel> arrRankLevel){

        int[] arrLayout = { R.id.layout_profile_gold,
                            R.id.layout_profile_silver,
                            R.id.layout_profile_rose,
                            R.id.layout_profile_aqua,
                            R.id.layout_profile_olive };
        int[] arrText = {   R.id.txt_gold,
                            R.id.txt_silver,
                            R.id.txt_rose,
                            R.id.txt_aqua,
                            R.id.txt_olive};
        int[] colorText = { getResources().getColor(R.color.color_22),
                            getResources().getColor(R.color.color_04),
                            getResources().getColor(R.color.color_33),
                            getResources().getColor(R.color.color_13),
                            getResources().getColor(R.color.color_32)};
        int[] arrImage = {  R.id.img_profile_gold,
                            R.id.img_profile_silver,
                            R.id.img_profile_rose,
                            R.id.img_profile_aqua,
                            R.id.img_profile_olive };

        for (int i = 0; i<arrLayout.length ; i++) {

            int number = 0;
            // If the server list has fewer than five entries, the missing slots show 0 users.
            if (arrRankLevel != null && arrRankLevel.size() > i) {
                number = arrRankLevel.get(i).getTotalUser();
            }

            // Every layout is hidden first, so that only the user's slot ends up visible even when
            // this is called again after a reload.
            findViewById(arrLayout[i]).setVisibility(View.GONE);
            if (myLevel < 0){
                findViewById(arrText[i]).setVisibility(View.VISIBLE);	// 등급 제외된 사람
            }else{
                findViewById(arrLayout[i]).setVisibility(View.GONE);
                if (i == myLevel)	{
                    findViewById(arrLayout[i]).setVisibility(View.VISIBLE);
                    ((ImageView) findViewById(arrImage[i])).setImageResource(myLevelRes);
                    findViewById(arrText[i]).setVisibility(View.GONE);
                }
            }

            // Count text is always set, for example 12 followed by the title_people string, even
            // for a slot whose text is hidden.
            String text = String.valueOf(number)
                    + getString(R.string.title_people);

            ((TextView) findViewById(arrText[i])).setText(text);

            ( (TextView) findViewById(arrText[i]) ).setTextColor( colorText[i] );
        }
    }

    /* Request API		    			================================================================================= */

    private void loadMyPageInfo() {

        // The class ID and user ID for the request come from the locally serialized user info,
        // which is reread on each load.
        mMyInfo = BaseLocalModel.getUserInfoFromSerialize();

        // The dialog is dismissed in all three listener paths below, so every outcome closes it.
        final Dialog progressDialog = PopupUtil.showProgressPopup(this, getString(R.string.guide_data_initialize));

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                // The request is started from the AsyncTask's background method, and all UI
                // updates happen inside the listener callbacks.
                new HttpRequesterTutor().request(new GetMyPageInfo(
                        mMyInfo.getClassID(),
                        mMyInfo.getUserID(),
                        new HttpResponseListener<MyPageInfo>() {

                            @Override
                            public void onResponse(int responseCode, JSONObject requestAttribute, MyPageInfo myPageInfo) {

                                // A null body is not stored, but updateControl still runs so the
                                // screen is redrawn from the previous data.
                                if (myPageInfo != null) {
                                    myPageInfo.save();
                                    mMyPageInfo = myPageInfo;
                                }

                                updateControl();

                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }

                            @Override
                            public void onResponseError(int responseCode, JSONObject requestAttribute, String errorCode, String message) {
                                updateControl();

                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }

                            @Override
                            public void onRequestFail(int requestCode, String message) {
                                updateControl();

                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }
                        }
                ));
                return null;
            }

        }.execute();

    }

    /**
     * Builds the chart values from the weekly coin list and replaces today's entry with the live
     * coin count from getTodayPoint. DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 gives
     * index 0 to 6 with Sunday first. On a Wednesday, for example, index 3 is taken from today's
     * point.
     */
    private void updateChart() {

        int total = 0;
        String[] week = getResources().getStringArray(R.array.week_name_myinfo);

        if (mMyPageInfo != null) {

            int dayWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;

            if (mMyPageInfo.getArrWeekCoin() != null) {

                List<Integer> coins = mMyPageInfo.getArrWeekCoin();
                float[] arrCoin = new float[coins.size()];

                // 오늘이 포함된 일주일간의 획득한 코인을 표시
                for (int i = 0; i < coins.size(); i++) {

                    if (i == dayWeek) {
                        arrCoin[i] = mMyPageInfo.getTodayPoint().getCoin();
                    } else {
                        arrCoin[i] = coins.get(i).intValue();
                    }

                    // The compound assignment narrows the float sum into an int. For coins [3,0,5]
                    // on index-1 day with today's coin 2, total is 3+2+5 = 10.
                    total += arrCoin[i];
                }

                showChart(mChartCoinHistory, arrCoin);

            }

            // The weekly total text is only made visible once info exists, but its value is
            // written on every call, which gives 0 when there is no data.
            findViewById(R.id.txt_week_coin).setVisibility(View.VISIBLE);
        }

        ((TextView) findViewById(R.id.txt_week_coin)).setText(
                String.format(
                        getResources().getString(R.string.guide_my_this_week_coin),
                        total
                )
        );
    }

    /**
     * Draws arrItem against the weekday labels and highlights today's label. The Y range runs from
     * 0 up to the largest value plus 5.
     */
    private void showChart(ChartView chart, float[] arrItem) {

        // 그래프 데이터를 만들기 위해서 배열 선언
        String[] week = getResources().getStringArray(R.array.week_name_myinfo);
        // Seven zeroes, one per weekday label, used when the caller passes null.
        float[] result = new float[]{0,0,0,0,0,0,0};

        if (arrItem == null) {
            arrItem = result;
        }

        // 그래프 Y축 최대값
        float max = 0;

        // 색 강조화할 x축 그래프 아이템의 인덱스 나타내는 int 변수
        int dayWeek = -1;

        // This always holds here, since a null array was replaced just above.
        if (arrItem != null) {

            // 당일 요일에 해당하는 그래프x 축을 강조시키기 위해 dayWeek에 요일 인덱스를 저장
            dayWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;

            // 수익 그래프 Y축 최대값을 구함
            for (int i = 0; i < arrItem.length; i++) {
                if (max < arrItem[i]) {
                    max = arrItem[i];
                }
            }

            // 수익 그래프 Y 축이 최대값+5 기준
            max += 5;

            // 위에서 구한 데이터를 바탕으로 그래프를 그림
            chart.reset();

            LineSet dataset = new LineSet(week, arrItem, dayWeek);
            dataset.setColor(getResources().getColor(R.color.color_03))
                    .setSmooth(true)
                    .setThickness(Tools.fromDpToPx(1))
                    .setDotsText(getResources().getDimensionPixelOffset(R.dimen.font_size_11),
                            getResources().getColor(R.color.color_05))
                    .setDotsDrawable(ContextCompat.getDrawable(this, R.drawable.img_coin_04_gray),
                            ContextCompat.getDrawable(this, R.drawable.img_coin_04_yell));

            dataset.setDotsInvisible();

            chart.addData(dataset);

        }

        // The cast drops any fractional part of max, and the same dayWeek index picks the
        // highlighted X label colour.
        chart.setAxisBorderValues(0, (int) max, 1)
                .setXLabels(AxisController.LabelPosition.OUTSIDE)
                .setYLabels(AxisController.LabelPosition.NONE)
                .setLabelsColor(getResources().getColor(R.color.color_05))
                .setLabelsColorHighlight(getResources().getColor(R.color.color_23))
                .setHighlightIndex(dayWeek, -1)
                .setFontSize(getResources().getDimensionPixelOffset(R.dimen.font_size_13))
                .setYAxis(false)
                .setStep(2)
                .setBorderSpacing(Tools.fromDpToPx(5))
                .setAxisColor(getResources().getColor(R.color.color_03))
                .setAxisThickness(Tools.fromDpToPx(1));

        chart.show();
    }

    /**
     * Opens a title-less level tutorial dialog, which is closed by the close button or, since it
     * is cancelable, by back or by touching outside.
     */
    private void showLevelTutorialPopup() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the popup layout's own background define the
        // visible shape.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.popup_dialog_level_tutorial);

        dialog.setCancelable(true);

        // An alpha of 3 out of 255 makes the medal layout's background almost fully transparent.
        dialog.findViewById(R.id.layout_medal).getBackground().setAlpha(3);

        dialog.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
        dialog.show();
    }


}
