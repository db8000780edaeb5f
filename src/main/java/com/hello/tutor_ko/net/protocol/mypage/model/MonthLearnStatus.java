/*
 * Parses a monthly learning-status JSON object into summary counters and two sorted maps, all from
 * the constructor. makeFromJSonObject reads three sections in order. The first MONTH_STATE entry
 * fills the totals through makeMonthState. CALENDAR_DATA fills mapLearnData keyed by day of month,
 * and CLASS_RANK_LIST fills mapClassRank keyed by student id. Missing or JSON-null keys leave
 * defaults in place and parse errors are swallowed, so callers must expect zero counters and null
 * maps.
 */
package com.hello.tutor_ko.net.protocol.mypage.model;

import com.hello.tutor_ko.net.protocol.tutor.model.MyPageInfoExt;
import com.hello.tutor_ko.utils.TimeUtil;

import java.util.Calendar;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MonthLearnStatus {
    //data
    public int tot_speak = 0;
    public int tot_coin = 0;
    public int month = 0;
    public int month_coin = 0;
    public int month_login = 0;
    /**
     * Stays the OLIVE grade name unless the response carries a non-null my_grade.
     */
    public String my_grade = MyPageInfoExt.Grade.OLIVE.toString();

    //learnState/
    public TreeMap<Integer, MonthLearnData> mapLearnData;   //키 : day.
    public TreeMap<Integer, MonthClassRank> mapClassRank;   //키 : student_id

    /**
     * A null json leaves every field at its default and both maps null.
     */
    public MonthLearnStatus(JSONObject json) {
        makeFromJSonObject(json);
    }

    private void makeFromJSonObject(JSONObject json) {
        if (json != null) {
            // One try covers all three sections, so a JSONException in an earlier section, such as
            // MONTH_STATE not being an array, skips every section after it.
            try {
                if(!json.isNull("MONTH_STATE")) {
                    // 첫 번째 항목만 사용
                    JSONArray arrayData = json.getJSONArray("MONTH_STATE");
                    if (arrayData != null && arrayData.length() > 0) {
                        JSONObject dataJson = arrayData.getJSONObject(0);
                        makeMonthState(dataJson);
                    }
                }

                if(!json.isNull("CALENDAR_DATA")) {
                    JSONArray arrayLState = json.getJSONArray("CALENDAR_DATA");
                    makeMonthData(arrayLState);
                }

                if(!json.isNull("CLASS_RANK_LIST")) {
                    JSONArray arrayRank = json.getJSONArray("CLASS_RANK_LIST");
                    makeClassRankList(arrayRank);
                }
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Fields are read in order inside a single try; if one value is not numeric, getInt throws,
     * and that field and all later ones keep their defaults.
     */
    private void makeMonthState(JSONObject json) {
        try {
            if(!json.isNull("tot_speak")) {
                tot_speak = json.getInt("tot_speak");
            }

            if(!json.isNull("tot_coin")) {
                tot_coin = json.getInt("tot_coin");
            }

            if(!json.isNull("month")) {
                month = json.getInt("month");
            }

            if(!json.isNull("month_coin")) {
                month_coin = json.getInt("month_coin");
            }

            if(!json.isNull("month_login")) {
                month_login = json.getInt("month_login");
            }

            if(!json.isNull("my_grade")) {
                my_grade = json.getString("my_grade");
            }
        } catch (JSONException e) {
        }
    }

    // 일별 학습 데이터 (키 : 날짜의 일)
    private void makeMonthData(JSONArray jsonArray) {

        if (jsonArray != null && jsonArray.length() > 0) {
            mapLearnData = new TreeMap<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    MonthLearnData monthLearnData = new MonthLearnData();
                    JSONObject jsonLData = jsonArray.getJSONObject(i);
                    // Day 0 is the key when start is absent or empty; an entry without start is
                    // stored under 0, and a second such entry replaces it.
                    int tempDay = 0;
                    if(!jsonLData.isNull("start")) {
                        monthLearnData.start = jsonLData.getString("start");
                        if (monthLearnData.start.length() > 0) {
                            // Only the day of month of the date parsed by TimeUtil is kept, so a
                            // start falling on the 15th gives key 15.
                            tempDay = TimeUtil.getMonthLearnStartFormat(monthLearnData.start).get(Calendar.DAY_OF_MONTH);
                        }
                    }
                    if(!jsonLData.isNull("speak_word")) {
                        monthLearnData.speak_word = jsonLData.getInt("speak_word");
                    }
                    if(!jsonLData.isNull("speak_basic")) {
                        monthLearnData.speak_basic = jsonLData.getInt("speak_basic");
                    }
                    if(!jsonLData.isNull("speak_dialogue")) {
                        monthLearnData.speak_dialogue = jsonLData.getInt("speak_dialogue");
                    }
                    if(!jsonLData.isNull("speak_reading")) {
                        monthLearnData.speak_reading = jsonLData.getInt("speak_reading");
                    }
                    if(!jsonLData.isNull("coin_study")) {
                        monthLearnData.coin_study = jsonLData.getInt("coin_study");
                    }
                    if(!jsonLData.isNull("coin_login")) {
                        monthLearnData.coin_login = jsonLData.getInt("coin_login");
                    }
                    if(!jsonLData.isNull("coin_level")) {
                        monthLearnData.coin_level = jsonLData.getInt("coin_level");
                    }
                    if(!jsonLData.isNull("speak")) {
                        monthLearnData.speak = jsonLData.getInt("speak");
                    }
                    if(!jsonLData.isNull("coin")) {
                        monthLearnData.coin = jsonLData.getInt("coin");
                    }
                    if(!jsonLData.isNull("login")) {
                        monthLearnData.login = jsonLData.getInt("login");
                    }
                    // Entries sharing a day overwrite each other and the last one wins; an entry
                    // that threw earlier never reaches this put and is dropped.
                    mapLearnData.put(tempDay, monthLearnData);
                } catch (JSONException e) {
                }
            }
        }
    }

    private void makeClassRankList(JSONArray jsonArray) {
        // Unlike mapLearnData, the map is created whenever the list is present, so an empty
        // CLASS_RANK_LIST yields an empty map rather than null.
        if (jsonArray != null || jsonArray.length() > 0) {
            mapClassRank = new TreeMap<Integer, MonthClassRank>();
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    MonthClassRank monthClassRank = new MonthClassRank();
                    JSONObject jsonLData = jsonArray.getJSONObject(i);

                    if(!jsonLData.isNull("ranknum")) {
                        monthClassRank.ranknum = jsonLData.getInt("ranknum");
                    }
                    if(!jsonLData.isNull("student_id")) {
                        monthClassRank.student_id = jsonLData.getInt("student_id");
                    }
                    if(!jsonLData.isNull("student_sum")) {
                        monthClassRank.student_sum = jsonLData.getInt("student_sum");
                    }

                    // student_id stays 0 when missing, so rows without an id collapse into one
                    // entry, and a repeated id keeps only the last row.
                    mapClassRank.put(monthClassRank.student_id, monthClassRank);
                } catch (JSONException e) {
                }
            }
        }
    }

    /**
     * One calendar day's record; start keeps the raw date string, and every numeric field stays 0
     * when its key is missing.
     */
    public static class MonthLearnData {
        public String start;
        public int speak_word = 0;
        public int speak_basic = 0;
        public int speak_dialogue;
        public int speak_reading;
        public int coin_study;
        public int coin_login;
        public int coin_level;
        public int speak;
        public int coin;
        public int login;
    }

    /**
     * One row of the class ranking as the server sends it; each field stays 0 when absent.
     */
    public static class MonthClassRank {
        public int ranknum;
        public int student_id;
        public int student_sum;
    }
}
