/*
 * Builds a result-table layout from one JSON response: PART_LEN says how many rows each part type
 * spans and is spread into a list of per-row maps, while PART_STUDY lists learned parts grouped
 * per student. Student.setLearnStatus later combines the row list with one student's list. Both
 * arrays arrive as JSON text inside a string value and are parsed with new JSONArray.
 */
package com.hello.tutor_ko.net.protocol.report.model;

import java.util.ArrayList;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
각 교재의 길이 학습을 했다면 학습한 총 레벨 수, 학습 나머지 정보
최대 레벨 길이에 맞추기 위해
 */

public class ReportLearnState {
    /**
     * Indexed by row number, each map keyed by part_type; null when PART_LEN is missing or empty.
     */
    public ArrayList<TreeMap<String, PartLen>> arrPartType;
    /**
     * Largest row_len seen, which equals arrPartType's size after parsing.
     */
    public int max_row = 0;

    /**
     * Keyed by student_id, each list in PART_STUDY order; null when PART_STUDY is missing or
     * empty.
     */
    public TreeMap<Integer, ArrayList<PartLearn>> mapStudent;

    /**
     * obj must be non-null because isNull is called on it directly. One try block covers both
     * arrays, so a JSONException in PART_LEN skips PART_STUDY entirely.
     */
    public ReportLearnState(JSONObject obj){
        try {
            JSONArray Arr;
            if(!obj.isNull("PART_LEN")) {
                Arr = new JSONArray(obj.getString("PART_LEN"));
                if (Arr != null && Arr.length() > 0) {
                    JSONObject objLen;
                    arrPartType = new ArrayList<TreeMap<String, PartLen>>();
                    for (int i = 0; i < Arr.length(); i++) {
                        objLen = Arr.getJSONObject(i);
                        PartLen len = new PartLen();
                        if (!objLen.isNull("row_len"))
                            len.row_len = objLen.getInt("row_len");
                        if (!objLen.isNull("idx"))
                            len.idx = objLen.getInt("idx");
                        if (!objLen.isNull("partUID"))
                            len.partUID = objLen.getString("partUID");
                        if (!objLen.isNull("part_type"))
                            len.part_type = objLen.getString("part_type");

                        if (max_row < len.row_len)
                            max_row = len.row_len;

                        //처음에 arrPartLen에 해당 row만큼 만큼 생성, 최대 row만큼 생성돼야 함(결과표 뷰 만들 때 문제가 생김)

                        TreeMap<String, PartLen> mapPartType;
                        // The same PartLen object goes into rows 0 to row_len-1, adding a map
                        // whenever the list is shorter. Example: type A with row_len 2 then type B
                        // with row_len 3 gives three maps, {A,B}, {A,B} and {B}. A repeated
                        // part_type replaces the earlier entry in the rows it covers.
                        for (int i1 = 0; i1 < len.row_len; i1++) {
                            if (arrPartType.size() <= i1) {
                                mapPartType = new TreeMap<String, PartLen>();
                                arrPartType.add(mapPartType);
                            } else {
                                mapPartType = arrPartType.get(i1);
                            }
                            mapPartType.put(len.part_type, len);
                        }
                    }
                }
            }

            if(!obj.isNull("PART_STUDY")) {
                Arr = new JSONArray(obj.getString("PART_STUDY"));
                for (int i = 0; i < Arr.length(); i++) {
                    JSONObject objLen = Arr.getJSONObject(i);
                    PartLearn learn = new PartLearn();
                    if (!objLen.isNull("finish"))
                        learn.finish = objLen.getInt("finish");
                    if (!objLen.isNull("title"))
                        learn.title = objLen.getString("title");
                    if (!objLen.isNull("partUID"))
                        learn.partUID = objLen.getString("partUID");
                    if (!objLen.isNull("idx"))
                        learn.idx = objLen.getInt("idx");
                    if (!objLen.isNull("part_type"))
                        learn.part_type = objLen.getString("part_type");
                    if (!objLen.isNull("chapterUID"))
                        learn.chapterUID = objLen.getString("chapterUID");
                    if (!objLen.isNull("bookUID"))
                        learn.bookUID = objLen.getString("bookUID");
                    if (!objLen.isNull("student_id"))
                        learn.student_id = objLen.getInt("student_id");
                    if (!objLen.isNull("student_nm"))
                        learn.student_nm = objLen.getString("student_nm");

                    if (mapStudent == null) {
                        mapStudent = new TreeMap<Integer, ArrayList<PartLearn>>();
                    }
                    // Marks the entry as real data, unlike the placeholders Student.setLearnStatus
                    // creates.
                    learn.isExist = true;

                    // Entries without student_id fall under key 0, the int default.
                    ArrayList<PartLearn> arrPartLearn = mapStudent.get(learn.student_id);
                    if (arrPartLearn == null) {
                        arrPartLearn = new ArrayList<PartLearn>();
                        mapStudent.put(learn.student_id, arrPartLearn);
                    }
                    arrPartLearn.add(learn);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inner non-static class, so it can only be created with an enclosing ReportLearnState, as the
     * constructor does.
     */
    public class PartLen{
        public int row_len = 0;
        public int idx = 0;                // 교재별 Part 고유 번호
        public String partUID;
        public String part_type;        // 타입
    }

    /**
     * Defaults of -1 for finish and idx and a null partUID mark an entry with no learned data;
     * Student.setLearnStatus treats a null partUID as a free slot.
     */
    public static class PartLearn{
        public int student_id;
        public String student_nm;
        public int finish = -1;        // 학습여부
        public String title = null;    // 소단원 (차시) 제목
        public String partUID = null;
        public int idx = -1;        // 현재 진행중인 레벨
        public String part_type;        // 타입
        public String chapterUID;
        public String bookUID;
        public int row = 0; //한 줄에 파트타입 몇 번 나왔는지
        public boolean isExist = false;       //ArrayList에 의미 있는 data가 존재하는지에 대한 플래그
    }
}
