/*
 * Turns a my-page JSON object into a flat model of yesterday's and current class speak rankings
 * keyed by student id, a monthly coin report, level states keyed by grade, per-part speak counts
 * and per-grade class counts. The constructor runs the parser only for a non-null object and then
 * sets the inherited saveKey. Each section is read only when its key is present and not JSON null.
 * The report, speak-part and grade-count sections use just the first array element. Anything not
 * read keeps its default or earlier value, and plain getters and setters expose the fields.
 */
package com.hello.tutor_ko.net.protocol.tutor.model;

import com.hello.tutor_ko.net.protocol.report.model.ReportInfo;

import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPageInfoExt extends BaseLocalModel{
    /**
     * Top-level keys of the incoming object, one per section that makeMyPageInfoExtFromJsonObject
     * reads.
     */
    public static final String MY_CLASS_SPEAK_RANK = "CLASS_SPEAK_RANK";
    public static final String MY_LEVEL_STATE = "LEVEL_STATE";
    public static final String MY_CLASS_SPEAK_RANK_YESTERDAY = "CLASS_SPEAK_RANK_YESTERDAY";
    public static final String MY_REPORT = "REPORT";
    public static final String MY_SPEAK_PART_TYPE = "SPEAK_PART_TYPE";
    public static final String MY_CLASS_GRADE_COUNT = "CLASS_GRADE_COUNT";

    /**
     * Each grade pairs a lowercase name with an index from 0 to 4, and that index is the grade's
     * slot in gradeCount.
     */
    public enum Grade {
        OLIVE("olive", 0), //올리브
        AQUA("aqua", 1),   //아쿠아
        ROSE("rose", 2),    //로즈
        SILVER("silver", 3),  //실버
        GOLD("gold", 4);    //골드

        private final String value;
        private final int idx;

        Grade(String value, int idx) {
            this.value = value;
            this.idx = idx;
        }

        @Override
        public String toString() {
            return value;
        }
        /**
         * Matches the name case-insensitively, so "GOLD" gives GOLD. A null or unknown value
         * matches nothing and falls back to OLIVE, because String.equalsIgnoreCase returns false
         * for null.
         */
        public static Grade getEnum(String value) {
            for ( Grade e : Grade.values() ) {
                if(e.toString().equalsIgnoreCase(value)) {
                    return e;
                }
            }
            return Grade.OLIVE;
        }
        public static int getSize(){
            return Grade.values().length;
        }
        public int getIdx(){
            return idx;
        }
        /**
         * This overloads equals with a Grade parameter rather than overriding Object.equals, so
         * collections and equals(Object) still use identity. A null argument throws
         * NullPointerException from value.toString().
         */
        public boolean equals(Grade value){
            return this.value.equalsIgnoreCase(value.toString());
        }
        /**
         * Performs exactly the same case-insensitive name comparison as equals(Grade).
         */
        public boolean contains(Grade value){
            return this.value.equalsIgnoreCase(value.toString());
        }
    }

    public MyPageInfoExt(JSONObject obj){
        if(obj != null) {
            makeMyPageInfoExtFromJsonObject(obj);
        }

        // Set after parsing, so the key is the same whether or not obj was null.
        this.saveKey = "my_page_ext_data";
    }

    /**
     * Returns null only for null data and otherwise returns this. A JSONException, such as a key
     * holding a non-array or a non-integer, prints its stack trace and stops parsing there.
     * Sections read before the failure keep their new values, and later ones keep their old ones.
     */
    public MyPageInfoExt makeMyPageInfoExtFromJsonObject(JSONObject data) {
        if (data == null) {
            return null;
        }
        try {
            if(!data.isNull(MY_CLASS_SPEAK_RANK_YESTERDAY)) {
                JSONArray list = data.getJSONArray(MY_CLASS_SPEAK_RANK_YESTERDAY);
                // The map is replaced only for a non-empty array. An empty array leaves the
                // previous map, which is null on a fresh instance.
                if (list != null && list.length() > 0){
                    mapSpeakRankYesterday = new TreeMap<>();
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject obj = list.getJSONObject(i);
                        SpeakRank rank = new SpeakRank();
                        if(!obj.isNull("sum_point")) {
                            rank.sum_point = obj.getInt("sum_point");
                        }
                        if(!obj.isNull("student_id")) {
                            rank.student_id = obj.getInt("student_id");
                        }
                        if(!obj.isNull("rank_num")) {
                            rank.rank_num = obj.getInt("rank_num");
                        }
                        // Keyed by student_id, so a repeated id overwrites the earlier entry and
                        // entries without student_id share key 0. The TreeMap orders by id
                        // ascending, not by rank_num.
                        mapSpeakRankYesterday.put(rank.student_id, rank);
                    }
                }
            }

            if(!data.isNull(MY_REPORT)) {
                JSONArray list = data.getJSONArray(MY_REPORT);
                if (list != null && list.length() > 0){
                    // Only the first report object is read, and any further elements are ignored.
                    JSONObject obj = list.getJSONObject(0);
                    if(!obj.isNull("month_coin")) {
                        month_coin = obj.getInt("month_coin");
                    }
                    if(!obj.isNull("month_coin_login")) {
                        month_coin_login = obj.getInt("month_coin_login");
                    }
                    if(!obj.isNull("month_coin_study")) {
                        month_coin_study = obj.getInt("month_coin_study");
                    }
                    if(!obj.isNull("month_coin_level")) {
                        month_coin_level = obj.getInt("month_coin_level");
                    }
                    if(!obj.isNull("next_grade")) {
                        next_grade = obj.getInt("next_grade");
                    }
                    if(!obj.isNull("my_grade")) {
                        my_grade = obj.getString("my_grade");
                    }
                    if(!obj.isNull("tot_coin")) {
                        tot_coin = obj.getInt("tot_coin");
                    }
                    if(!obj.isNull("tot_speak")) {
                        tot_speak = obj.getInt("tot_speak");
                    }
                    if(!obj.isNull("month")) {
                        month = obj.getInt("month");
                    }
                    if(!obj.isNull("month_login")) {
                        month_login = obj.getInt("month_login");
                    }
                }
            }

            if(!data.isNull(MY_LEVEL_STATE)) {
                JSONArray list = data.getJSONArray(MY_LEVEL_STATE);
                if (list != null && list.length() > 0){
                    mapLevelState = new TreeMap<>();
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject obj = list.getJSONObject(i);
                        // ReportInfo.LevelState parses its own fields from obj. Entries are keyed
                        // by levelGrade, so duplicates keep the last one.
                        ReportInfo.LevelState lvState = new ReportInfo.LevelState(obj);
                        mapLevelState.put(lvState.levelGrade, lvState);
                    }
                }
            }

            if(!data.isNull(MY_SPEAK_PART_TYPE)) {
                JSONArray list = data.getJSONArray(MY_SPEAK_PART_TYPE);
                if (list != null && list.length() > 0){
                    JSONObject obj = list.getJSONObject(0);
                    if(!obj.isNull("word")) {
                        word = obj.getInt("word");
                    }
                    if(!obj.isNull("reading")) {
                        reading = obj.getInt("reading");
                    }
                    if(!obj.isNull("dialogue")) {
                        dialogue = obj.getInt("dialogue");
                    }
                    if(!obj.isNull("basic")) {
                        basic = obj.getInt("basic");
                    }
                    if(!obj.isNull("student_id")) {
                        student_id = obj.getInt("student_id");
                    }
                }
            }

            if(!data.isNull(MY_CLASS_GRADE_COUNT)) {
                JSONArray list = data.getJSONArray(MY_CLASS_GRADE_COUNT);
                if (list != null && list.length() > 0){
                    JSONObject obj = list.getJSONObject(0);
                    if(!obj.isNull("olive")) {
                        olive = obj.getInt("olive");
                    }
                    // Each slot is written even when its key is absent, copying the field's
                    // current value (0 by default). The olive, aqua, rose, silver, gold order
                    // matches Grade indexes 0 to 4, so {"olive":3,"gold":1} gives [3,0,0,0,1].
                    gradeCount[0] = olive;
                    if(!obj.isNull("aqua")) {
                        aqua = obj.getInt("aqua");
                    }
                    gradeCount[1] = aqua;
                    if(!obj.isNull("rose")) {
                        rose = obj.getInt("rose");
                    }
                    gradeCount[2] = rose;
                    if(!obj.isNull("silver")) {
                        silver = obj.getInt("silver");
                    }
                    gradeCount[3] = silver;
                    if(!obj.isNull("gold")) {
                        gold = obj.getInt("gold");
                    }
                    gradeCount[4] = gold;
                }
            }

            if(!data.isNull(MY_CLASS_SPEAK_RANK)) {
                JSONArray list = data.getJSONArray(MY_CLASS_SPEAK_RANK);
                // Unlike the yesterday section, the map is created before the emptiness check. An
                // empty array therefore yields an empty map instead of keeping the old one.
                mapSpeakRank = new TreeMap<>();
                if (list != null && list.length() > 0){
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject obj = list.getJSONObject(i);
                        SpeakRank speakRank = new SpeakRank();
                        // This section uses the keys student_sum and ranknum, where yesterday's
                        // ranking uses sum_point and rank_num. Both are stored in the same
                        // SpeakRank fields.
                        if(!obj.isNull("student_sum")) {
                            speakRank.sum_point = obj.getInt("student_sum");
                        }
                        if(!obj.isNull("student_id")) {
                            speakRank.student_id = obj.getInt("student_id");
                        }
                        if(!obj.isNull("ranknum")) {
                            speakRank.rank_num = obj.getInt("ranknum");
                        }
                        mapSpeakRank.put(speakRank.student_id, speakRank);
                    }
                }
            }

            // Reached when every present section parsed. The return after the catch gives the
            // partly filled object on failure.
            return this;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public TreeMap<Integer, SpeakRank> getMapSpeakRankYesterday() {
        return mapSpeakRankYesterday;
    }

    public void setMapSpeakRankYesterday(TreeMap<Integer, SpeakRank> mapSpeakRankYesterday) {
        this.mapSpeakRankYesterday = mapSpeakRankYesterday;
    }

    public TreeMap<Integer, SpeakRank> getMapSpeakRank() {
        return mapSpeakRank;
    }

    public void setMapSpeakRank(TreeMap<Integer, SpeakRank> mapSpeakRank) {
        this.mapSpeakRank = mapSpeakRank;
    }

    public int getMonth_coin() {
        return month_coin;
    }

    public void setMonth_coin(int month_coin) {
        this.month_coin = month_coin;
    }

    public int getTot_coin() {
        return tot_coin;
    }

    public void setTot_coin(int tot_coin) {
        this.tot_coin = tot_coin;
    }

    public int getTot_speak() {
        return tot_speak;
    }

    public void setTot_speak(int tot_speak) {
        this.tot_speak = tot_speak;
    }

    /**
     * Holds the raw grade string from the report. Grade.getEnum converts it, with OLIVE as the
     * fallback.
     */
    public String getMy_grade() {
        return my_grade;
    }

    public void setMy_grade(String my_grade) {
        this.my_grade = my_grade;
    }

    public int getMonth_coin_login() {
        return month_coin_login;
    }

    public void setMonth_coin_login(int month_coin_login) {
        this.month_coin_login = month_coin_login;
    }

    public int getMonth_coin_study() {
        return month_coin_study;
    }

    public void setMonth_coin_study(int month_coin_study) {
        this.month_coin_study = month_coin_study;
    }

    public int getMonth_coin_level() {
        return month_coin_level;
    }

    public void setMonth_coin_level(int month_coin_level) {
        this.month_coin_level = month_coin_level;
    }

    public int getNext_grade() {
        return next_grade;
    }

    public void setNext_grade(int next_grade) {
        this.next_grade = next_grade;
    }

    public TreeMap<Integer, ReportInfo.LevelState> getMapLevelState() {
        return mapLevelState;
    }

    public void setMapLevelState(TreeMap<Integer, ReportInfo.LevelState> mapLevelState) {
        this.mapLevelState = mapLevelState;
    }

    public int getStudent_id() {
        return student_id;
    }

    public void setStudent_id(int student_id) {
        this.student_id = student_id;
    }

    public int getWord() {
        return word;
    }

    public void setWord(int word) {
        this.word = word;
    }

    public int getReading() {
        return reading;
    }

    public void setReading(int reading) {
        this.reading = reading;
    }

    public int getBasic() {
        return basic;
    }

    public void setBasic(int basic) {
        this.basic = basic;
    }

    public int getDialogue() {
        return dialogue;
    }

    public void setDialogue(int dialogue) {
        this.dialogue = dialogue;
    }

    public int getAqua() {
        return aqua;
    }

    public void setAqua(int aqua) {
        this.aqua = aqua;
    }

    public int getRose() {
        return rose;
    }

    public void setRose(int rose) {
        this.rose = rose;
    }

    public int getSilver() {
        return silver;
    }

    public void setSilver(int silver) {
        this.silver = silver;
    }

    public int getGold() {
        return gold;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }

    public int getOlive() {
        return olive;
    }

    public void setOlive(int olive) {
        this.olive = olive;
    }

    /**
     * Returns the internal array itself, so changes made through it alter this object. The setter
     * likewise stores the caller's array as given.
     */
    public int[] getGradeCount() {
        return gradeCount;
    }

    public void setGradeCount(int[] gradeCount) {
        this.gradeCount = gradeCount;
    }

    /**
     * A non-static inner class, so each SpeakRank can only be created through an enclosing
     * MyPageInfoExt instance, as the parser does.
     */
    public class SpeakRank {
        public int sum_point = 0;
        public int student_id = 0;
        public int rank_num = 0;
    }

    /**
     * Filled only from the SPEAK_PART_TYPE section, independent of the ids inside the ranking
     * maps.
     */
    int student_id;
    /**
     * Monthly coin total from the REPORT section. It keeps 0 if that section or key is absent.
     */
    int month_coin = 0;
    int month_coin_login = 0;   //출석 관련 코인 개수
    int month_coin_study = 0;   //공부 관련 코인 개수
    int month_coin_level = 0;   //레벨테스트 관련 코인 개수
    int next_grade = 0; //다음 단계 필요 포인트
    int month = 0;
    /**
     * Defaults to "olive" so that a missing my_grade still maps to a valid Grade.
     */
    String my_grade = Grade.OLIVE.toString();
    int tot_coin = 0;
    int tot_speak = 0;  //내가 얻은 포인트
    int month_login = 0;    //출석률
    /**
     * Per-part counts from the first SPEAK_PART_TYPE element, each left at 0 when its key is
     * absent.
     */
    int word = 0;
    int reading = 0;
    int basic = 0;
    int dialogue = 0;

    /**
     * Per-grade class counts, mirrored into gradeCount by index during parsing. Setting these
     * later does not update gradeCount.
     */
    int aqua = 0;
    int rose = 0;
    int silver = 0;
    int gold = 0;
    int olive = 0;
    /**
     * Sized from Grade.getSize(), so it has one slot per enum constant, five in all.
     */
    int[] gradeCount = new int[Grade.getSize()];

    /**
     * Null until a non-empty LEVEL_STATE array is parsed, so callers must handle null.
     */
    TreeMap<Integer, ReportInfo.LevelState> mapLevelState;
    /**
     * Public as well as exposed through getters, and null until its section is parsed.
     */
    public TreeMap<Integer, SpeakRank> mapSpeakRank;
    public TreeMap<Integer, SpeakRank> mapSpeakRankYesterday;


    public int getMonth_login() {
        return month_login;
    }

    public void setMonth_login(int month_login) {
        this.month_login = month_login;
    }

    /**
     * Month value from the REPORT section, 0 when the section or key is absent.
     */
    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }
}
