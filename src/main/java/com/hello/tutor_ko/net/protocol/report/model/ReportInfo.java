/*
 * Holds one report row for a class or a single student, parsed from a JSONObject: makeReportInfo
 * copies the identity, point totals, per-grade counts, grade and ranking, and the nested
 * LevelState copies one level's learning progress the same way. Each key is read only when it is
 * present and not JSON null, so absent keys leave the field defaults in place.
 */
package com.hello.tutor_ko.net.protocol.report.model;

import com.hello.tutor_ko.net.protocol.tutor.model.BaseLocalModel;
import com.hello.tutor_ko.net.protocol.tutor.model.MyPageInfoExt;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportInfo extends BaseLocalModel {
    /**
     * Filled from class_id or student_id by makeReportInfo; when both keys are present the student
     * id wins because it is read second.
     */
    public int id = 0;        //class_id or student_id
    public String name;        //class_nm or student_nm

    public int student_display_lock = 0;        //단독 학생 display_lock

    public int this_month_sum = 0;            // 이번달 총 포인트
    public int total_sum_point = 0;            // 전체 총 포인트
    public int this_week_sum = 0;                // 이번주 총 포인트
    public int last_week_sum = 0;            // 저번주 총 포인트
    public int olive = 0;                    // 올리브
    public int aqua = 0;            // 아쿠아
    public int rose = 0;            // 로즈
    public int silver = 0;            // 실버
    public int gold = 0;            // 골드
    /**
     * Starts as the string form of the OLIVE grade and keeps it unless the JSON carries a non-null
     * grade.
     */
    public String grade = MyPageInfoExt.Grade.OLIVE.toString();                    // 총 내의 등급 일단 스트링으로 진행

    public int ranknum = 0;                // 랭킹
    public int e3 = 0;        // 레벨별 보는 것 필요한지?
    public int e4 = 0;
    public int e5 = 0;
    public int e6 = 0;

    public TreeMap<Integer, LevelState> mapLvState;
    public static class LevelState{
        public int student_id;  // 없을 수 있음
        public String title; //제목
        public int idx; // index
        public String chapterUID; // chapter UID
        public int levelGrade;  // 학습한 총 레벨 수
        public String bookUID;  //book UID
        public int finish;
        public int complete_cnt;    //진행한 레벨 수
        public LevelState(JSONObject obj){
            makeLevelInfo(obj);
        }
        /**
         * Null input leaves every field at its Java default. A value org.json cannot convert, such
         * as non-numeric text under idx, raises JSONException, which is printed; fields read
         * before it stay set and the rest keep their defaults.
         */
        public void makeLevelInfo(JSONObject obj) {
            if(obj != null){
                try {
                    if(!obj.isNull("complete_cnt"))
                        complete_cnt = obj.getInt("complete_cnt");
                    if(!obj.isNull("title"))
                        title = obj.getString("title");
                    if(!obj.isNull("idx"))
                        idx = obj.getInt("idx");
                    if(!obj.isNull("chapterUID"))
                        chapterUID = obj.getString("chapterUID");
                    if(!obj.isNull("levelGrade"))
                        levelGrade = obj.getInt("levelGrade");
                    if(!obj.isNull("bookUID"))
                        bookUID = obj.getString("bookUID");
                    if(!obj.isNull("student_id"))
                        student_id = obj.getInt("student_id");
                    if(!obj.isNull("finish"))
                        finish = obj.getInt("finish");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Follows the same reading rule as LevelState.makeLevelInfo. Class keys are read before
     * student keys, so for an object with class_id 3 and student_id 17, id ends as 17, and name
     * likewise ends as student_nm.
     */
    public void makeReportInfo(JSONObject obj){
        if(obj != null){
            try {
                if(!obj.isNull("class_id"))
                    id = obj.getInt("class_id");
                if(!obj.isNull("class_nm"))
                    name = obj.getString("class_nm");

                if(!obj.isNull("student_id"))
                    id = obj.getInt("student_id");
                if(!obj.isNull("student_nm"))
                    name = obj.getString("student_nm");

                if(!obj.isNull("student_display_lock"))
                    student_display_lock = obj.getInt("student_display_lock");

                // Point and grade counters keep 0 when their key is missing.
                if(!obj.isNull("this_month_sum"))
                    this_month_sum = obj.getInt("this_month_sum");
                if(!obj.isNull("total_sum_point"))
                    total_sum_point = obj.getInt("total_sum_point");
                if(!obj.isNull("this_week_sum"))
                    this_week_sum = obj.getInt("this_week_sum");
                if(!obj.isNull("last_week_sum"))
                    last_week_sum = obj.getInt("last_week_sum");
                if(!obj.isNull("olive"))
                    olive = obj.getInt("olive");
                if(!obj.isNull("aqua"))
                    aqua = obj.getInt("aqua");
                if(!obj.isNull("rose"))
                    rose = obj.getInt("rose");
                if(!obj.isNull("silver"))
                    silver = obj.getInt("silver");
                if(!obj.isNull("gold"))
                    gold = obj.getInt("gold");
                if(!obj.isNull("grade"))
                    grade = obj.getString("grade");
                if(!obj.isNull("ranknum"))
                    ranknum = obj.getInt("ranknum");
            } catch (JSONException e) {
                // Parsing stops at the first bad value and earlier fields remain assigned, so a
                // partly filled object can result.
                e.printStackTrace();
            }
        }
    }

}
