/*
 * Holds one class's summary read from a JSON object: ids, name, coin and speech totals, display
 * lock and type. The constructor sets saveKey and, for a non-null object, copies each key that is
 * present and not JSON null, leaving other fields at their Java defaults. EventClass parses a
 * smaller per-class record of coin and speech point sums in the same way.
 */
package com.hello.tutor_ko.net.protocol.tutor.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassInfo extends BaseLocalModel{

    /**
     * JSON key names; CLASS_FN_ID and CLASS_FN_NAME are also used by EventClass.
     */
    public static final String CLASS_FN_ID = "class_id";
    public static final String CLASS_FN_NAME = "class_nm";
    public static final String CLASS_FN_TOTAL_COIN = "total_coin";
    public static final String CLASS_FN_LAST_WEEK_COIN = "last_week_coin";
    public static final String CLASS_FN_THIS_WEEK_COIN = "this_week_coin";
    public static final String CLASS_FN_TOTAL_SPEAK = "total_speak";
    public static final String CLASS_FN_INFO_LOCK = "student_display_lock";
    public static final String CLASS_FN_TYPE_ID = "type_id";
    public static final String CLASS_FN_BOOK_MAP_ID = "bookmap_id";

    private int classID;
    /**
     * Read from the literal key org_id, which has no constant.
     */
    private int orgID;
    private String className;
    private int totalCoin;
    private int lastWeekCoin;
    private int thisWeekCoin;
    private int totalSpeech;
    /**
     * True only when the JSON student_display_lock value is exactly 1.
     */
    private boolean isLock;
    private int typeID;

    /*
        JSONObject parsing 데이터를 모델로 구현하기위한 생성자
     */
    public ClassInfo(JSONObject param) {
        // Set before parsing, so it is in place even when param is null.
        saveKey = "class_data";

        if(param != null) {
            makeClassFromJSONObject(param);
        }
    }

    public int getOrgID() { return orgID; }
    public void setOrgID(int orgID) { this.orgID = orgID; }

    public int getClassID() { return classID; }
    public void setClassID(int classID) { this.classID = classID; }

    public String getClassName() { return className; }
    public void setClassName(String name) { this.className = name; }

    public int getLastWeekCoin() { return lastWeekCoin; }
    public void setLastWeekCoin(int count) { this.lastWeekCoin = count; }

    public int getThisWeekCoin() { return thisWeekCoin; }
    public void setThisWeekCoin(int count) { this.thisWeekCoin = count; }

    public int getTotalCoin() { return totalCoin; }
    public void setTotalCoin(int count) { this.totalCoin = count; }

    public int getTotalSpeech() { return totalSpeech; }
    public void setTotalSpeech(int count) { this.totalSpeech = count; }

    public boolean isLock() { return isLock; }
    public void setIsLock(boolean isLock) { this.isLock = isLock; }

    public int getTypeID() { return typeID; }
    public void setTypeID(int typeID) { this.typeID = typeID; }

    /*
        JSONObject를 parsing하여 클래스 데이터를 구성하기 위한 메서드
     */
    private void makeClassFromJSONObject(JSONObject param) {
        // A value that getInt or getString cannot convert throws JSONException, which ends parsing
        // at that key: fields read earlier keep their values and later ones keep their defaults.
        try {
            // isNull is true for a missing key as well as for a JSON null, so either case leaves
            // the field unchanged.
            if(!param.isNull("org_id")) this.orgID = param.getInt("org_id");
            if(!param.isNull(CLASS_FN_ID)) this.classID = param.getInt(CLASS_FN_ID);
            if(!param.isNull(CLASS_FN_NAME)) this.className = param.getString(CLASS_FN_NAME);
            if(!param.isNull(CLASS_FN_TOTAL_COIN)) this.totalCoin = param.getInt(CLASS_FN_TOTAL_COIN);
            if(!param.isNull(CLASS_FN_TOTAL_COIN)) this.totalCoin = param.getInt(CLASS_FN_TOTAL_COIN);
            if(!param.isNull(CLASS_FN_LAST_WEEK_COIN)) this.lastWeekCoin = param.getInt(CLASS_FN_LAST_WEEK_COIN);
            if(!param.isNull(CLASS_FN_THIS_WEEK_COIN)) this.thisWeekCoin = param.getInt(CLASS_FN_THIS_WEEK_COIN);
            if(!param.isNull(CLASS_FN_TOTAL_SPEAK)) this.totalSpeech = param.getInt(CLASS_FN_TOTAL_SPEAK);
            // Any value other than 1, such as 0 or 2, gives false.
            if(!param.isNull(CLASS_FN_INFO_LOCK)) this.isLock = param.getInt(CLASS_FN_INFO_LOCK)==1 ? true:false;
            if(!param.isNull(CLASS_FN_TYPE_ID)) this.typeID = param.getInt(CLASS_FN_TYPE_ID);
        } catch (JSONException e) {
            // The failure is only printed and the object is still returned with whatever fields
            // were read.
            e.printStackTrace();
        }
    }

    /**
     * Per-class event totals held in public fields, which stay 0 or null for absent keys.
     */
    public static class EventClass {

        public int class_id;
        public String class_nm;
        public int coin_sum_point;
        public int speak_sum_point;

        public EventClass(JSONObject param) {
            if(param != null) {
                makeEvent(param);
            }
        }

        private void makeEvent(JSONObject param) {
            try {
                // Same key rules as makeClassFromJSONObject, but a JSONException here is caught
                // without output, again stopping at the failing key.
                if(!param.isNull(CLASS_FN_ID)) this.class_id = param.getInt(CLASS_FN_ID);
                if(!param.isNull(CLASS_FN_NAME)) this.class_nm = param.getString(CLASS_FN_NAME);
                if(!param.isNull("speak_sum_point")) this.speak_sum_point = param.getInt("speak_sum_point");
                if(!param.isNull("coin_sum_point")) this.coin_sum_point = param.getInt("coin_sum_point");
            } catch (JSONException e) {

            }
        }

    }

}
