/*
 * Parses a my-page JSON response into week coin counts, total and today's points, a remaining
 * period, point grade bands and a class ranking, then works out which grade band the current
 * user's ranking position falls in. The JSON constructor calls makeMyPageInfoFromJsonObject, which
 * fills the fields in a fixed order. Total points are read before the class ranking because a user
 * missing from the ranking is added with that total. Grade bands are also read before the ranking
 * because band sizes come from their percentages. MyPageInfoDeserializer rebuilds a saved instance
 * by field name, and compLevel orders users by descending point.
 */
package com.hello.tutor_ko.net.protocol.tutor.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.hello.tutor_ko.R;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BaseLocalModel, whose saveKey field both constructors set to "my_page_data". The
 * deserializer looks up stored members under these same field names: myUserID, arrWeekCoin,
 * totalPoint, remainDate, arrUserLevel, todayPoint, pointGrade and myRankLevel.
 */
public class MyPageInfo  extends BaseLocalModel {


    /**
     * Upper-case keys name top-level members of the response. Each holds an array whose first
     * object carries the lower-case fields grouped under it.
     */
    public final static String MY_PAGE_FN_WEEK_COIN        = "WEEK_COIN";

    public final static String MY_PAGE_FN_TOTAL_POINT_COIN = "TOT_POINT_COIN";
    public final static String MY_PAGE_FN_TOTAL_POINT      = "sum_point";
    public final static String MY_PAGE_FN_TOTAL_COIN       = "sum_coin";

    public final static String MY_PAGE_FN_TODAY_GET        = "TODAY_GET";
    public final static String MY_PAGE_FN_TODAY_COUNT      = "today_count";
    public final static String MY_PAGE_FN_TODAY_POINT      = "today_ranking_point";
    public final static String MY_PAGE_FN_TODAY_COIN       = "today_coin_point";

    public final static String MY_PAGE_FN_REMAIN_DATE      = "REMAIN_DATE";
    public final static String MY_PAGE_FN_REMAIN_DAY       = "remain_day";
    public final static String MY_PAGE_FN_REMAIN_TIME      = "remain_time";

    public final static String MY_PAGE_FN_POINT_GRADE_SET  = "POINT_GRADE_SET";
    public final static String MY_PAGE_FN_GRADE_MNG_NAME   = "mng_nm";
    public final static String MY_PAGE_FN_GRADE_ID         = "point_grade_id";
    /**
     * Prefix only: the grade percentages are read from point_grade_1, point_grade_2 and so on,
     * stopping at the first missing number.
     */
    public final static String MY_PAGE_FN_GRADE_PERCENTAGE = "point_grade_";
    public final static String MY_PAGE_FN_GRADE_CREATE_DATE= "point_grade_regdate";


    /**
     * Unlike the other sections, every element of this array is read, one per student in the
     * class.
     */
    public final static String MY_PAGE_FN_CLASS_TOTAL_POINT  = "CLASS_TOT_POINT";
    public final static String MY_PAGE_FN_LEVEL_USER_ID      = "student_id";
    public final static String MY_PAGE_FN_LEVEL_USER_NAME    = "student_name";
    public final static String MY_PAGE_FN_LEVEL_POINT        = "ranking_point";
    public final static String MY_PAGE_FN_LEVEL_ROW_NUM      = "row_num";

    // [PARAM] 주간 달성 코인 요일 키
    final String arrWeekName[] = {"SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT"};
    /**
     * Filled in the order of arrWeekName, so index 0 is SUN and index 6 is SAT; a day absent from
     * the response is stored as 0.
     */
    private List<Integer> arrWeekCoin = new ArrayList<Integer>();

    // [PARAM] 전체 기간 누적 포인트/코인
    private TutorPoint totalPoint = new TutorPoint();

    // [PARAM] 등급 변경까지 남은 기간
    private RemainDate remainDate = new RemainDate();

    // [PARAM] 클래스 총점
    private List<UserLevel> arrUserLevel = new ArrayList<UserLevel>();

    // [PARAM] 오늘 득점
    private TutorPoint todayPoint = new TutorPoint();

    // [PARAM] 포인트 등급 정보
    private PointGrade pointGrade = new PointGrade();

    /**
     * Parallel tables indexed by RankLevel index: band 0 uses the first entry of each, and the
     * sixth entry is the fallback used when a RankLevel is built with index -1.
     */
    public final static String[]  arrLevelTitle = {"Gold", "Silver", "Rose", "Aqua", "Olive", "-"};
    public final static int[]     arrLevelColor = {R.color.color_22, R.color.color_04, R.color.color_33, R.color.color_13, R.color.color_32, R.color.color_05};
    public final static int[]     arrLevelTropy = {R.drawable.img_tropy_my_gold, R.drawable.img_tropy_my_silver, R.drawable.img_tropy_my_rose, R.drawable.img_tropy_my_aqua, R.drawable.img_tropy_my_olive, R.drawable.img_tropy_my_default};

    /**
     * Identifies the current user's row in the class ranking. It is only set by the JSON
     * constructor or by the deserializer, so the no-argument constructor leaves it at 0.
     */
    private int myUserID;

    /**
     * No-argument form used by the deserializer; it sets the same saveKey as the JSON constructor
     * and leaves every section empty.
     */
    public MyPageInfo() {
        super();
        saveKey = "my_page_data";
    }

    /**
     * Band whose user range contains the current user's sorted position, set while parsing the
     * class ranking. It stays null when no grade bands or no ranking were parsed.
     */
    private RankLevel myRankLevel;
    public RankLevel getMyRankLevel() {
        return myRankLevel;
    }

    public void setMyRankLevel(RankLevel myRankLevel) {
        this.myRankLevel = myRankLevel;
    }

    /*
     * MyPageInfo - getters and setters
     */
    public List<Integer> getArrWeekCoin() {
        return arrWeekCoin;
    }

    public void setArrWeekCoin(ArrayList arrWeekCoin) {
        this.arrWeekCoin = arrWeekCoin;
    }

    public TutorPoint getTotalPoint() {
        return totalPoint;
    }

    public void setTotalPoint(TutorPoint totalPoint) {
        this.totalPoint = totalPoint;
    }

    public RemainDate getRemainDate() {
        return remainDate;
    }

    public void setRemainDate(RemainDate remainDate) {
        this.remainDate = remainDate;
    }

    public List<UserLevel> getArrUserLevel() {
        return arrUserLevel;
    }

    public void setArrUserLevel(ArrayList<UserLevel> arrUserLevel) {
        this.arrUserLevel = arrUserLevel;
    }

    public TutorPoint getTodayPoint() {
        return todayPoint;
    }

    public void setTodayPoint(TutorPoint todayPoint) {
        this.todayPoint = todayPoint;
    }

    public PointGrade getPointGrade() {
        return pointGrade;
    }

    public void setPointGrade(PointGrade pointGrade) {
        this.pointGrade = pointGrade;
    }



    /**
     * Stores userID before parsing because the ranking section compares each student id with it. A
     * null obj leaves every section at its empty default.
     */
    public MyPageInfo(JSONObject obj, int userID) {
        super();
        saveKey = "my_page_data";
        myUserID = userID;

        if(obj != null)
            makeMyPageInfoFromJsonObject(obj);
    }

    /**
     * Returns this after filling the fields, or null when obj is null. A JSONException, for
     * example a section that is not an array, is printed and ends parsing, so sections after the
     * failing one keep their previous values.
     */
    public MyPageInfo makeMyPageInfoFromJsonObject(JSONObject obj) {

        if(obj == null)
            return null;

        try {

            // [PARAM] 주간 달성 코인
            if (!obj.isNull(MY_PAGE_FN_WEEK_COIN)) {

                // Only the first element of the array is used; an empty array leaves arrWeekCoin
                // untouched.
                JSONArray  jsonArrWeek = obj.getJSONArray(MY_PAGE_FN_WEEK_COIN);
                if(jsonArrWeek != null && jsonArrWeek.length() > 0) {

                    JSONObject objWeek = jsonArrWeek.getJSONObject(0);

                    int index = 0;
                    for(String weekName : arrWeekName) {
                        if(! objWeek.isNull(weekName)) {
                            // add(index, ...) inserts at that position, so on an empty list the
                            // seven days end up at indices 0 to 6.
                            arrWeekCoin.add(index, objWeek.getInt(weekName));
                        } else {
                            arrWeekCoin.add(index, 0);
                        }
                        index++;
                    }
                }
            }

            // [PARAM] 전체 기간 누적 포인트/코인
            if (!obj.isNull(MY_PAGE_FN_TOTAL_POINT_COIN)) {

                JSONArray  arrTotal = obj.getJSONArray(MY_PAGE_FN_TOTAL_POINT_COIN);
                if(arrTotal != null && arrTotal.length() > 0) {

                    JSONObject objTotal = arrTotal.getJSONObject(0);

                    if(! objTotal.isNull(MY_PAGE_FN_TOTAL_POINT)) {
                        // A missing field keeps the value already in totalPoint, which is 0 on a
                        // fresh object.
                        totalPoint.setPoint(objTotal.getInt(MY_PAGE_FN_TOTAL_POINT));
                    }
                    if(! objTotal.isNull(MY_PAGE_FN_TOTAL_COIN)) {
                        totalPoint.setCoin(objTotal.getInt(MY_PAGE_FN_TOTAL_COIN));
                    }
                }
            }

            // [PARAM] 오늘 득점
            if (!obj.isNull(MY_PAGE_FN_TODAY_GET)) {

                JSONArray  arrToday = obj.getJSONArray(MY_PAGE_FN_TODAY_GET);
                if(arrToday != null && arrToday.length() > 0) {

                    JSONObject objToday = arrToday.getJSONObject(0);

                    if(! objToday.isNull(MY_PAGE_FN_TODAY_COUNT)) {
                        // todayPoint uses all three TutorPoint fields, while totalPoint uses only
                        // point and coin.
                        todayPoint.setCount(objToday.getInt(MY_PAGE_FN_TODAY_COUNT));
                    }
                    if(! objToday.isNull(MY_PAGE_FN_TODAY_POINT)) {
                        todayPoint.setPoint(objToday.getInt(MY_PAGE_FN_TODAY_POINT));
                    }
                    if(! objToday.isNull(MY_PAGE_FN_TODAY_COIN)) {
                        todayPoint.setCoin(objToday.getInt(MY_PAGE_FN_TODAY_COIN));
                    }
                }
            }

            // [PARAM]보상 코인 등급 변경까지 남은 기간
            if (!obj.isNull(MY_PAGE_FN_REMAIN_DATE)) {

                JSONArray  arrRemain = obj.getJSONArray(MY_PAGE_FN_REMAIN_DATE);
                if(arrRemain != null && arrRemain.length() > 0) {

                    JSONObject objRemain = arrRemain.getJSONObject(0);

                    if(! objRemain.isNull(MY_PAGE_FN_REMAIN_DAY)) {
                        remainDate.setDay(objRemain.getInt(MY_PAGE_FN_REMAIN_DAY));
                    }
                    if(! objRemain.isNull(MY_PAGE_FN_REMAIN_TIME)) {
                        remainDate.setTime(objRemain.getInt(MY_PAGE_FN_REMAIN_TIME));
                    }
                }
            }


            // [PARAM] 포인트 등급 정보 pointGrade
            if (!obj.isNull(MY_PAGE_FN_POINT_GRADE_SET)) {

                JSONArray  arrGrade = obj.getJSONArray(MY_PAGE_FN_POINT_GRADE_SET);
                if(arrGrade != null && arrGrade.length() > 0) {

                    JSONObject objGrade = arrGrade.getJSONObject(0);

                    if(! objGrade.isNull(MY_PAGE_FN_GRADE_MNG_NAME)) {
                        pointGrade.setManagerName(objGrade.getString(MY_PAGE_FN_GRADE_MNG_NAME));
                    }

                    if(! objGrade.isNull(MY_PAGE_FN_GRADE_ID)) {
                        pointGrade.setId(objGrade.getInt(MY_PAGE_FN_GRADE_ID));
                    }

                    if(! objGrade.isNull(MY_PAGE_FN_GRADE_CREATE_DATE)) {
                        pointGrade.setCreateDate(objGrade.getLong(MY_PAGE_FN_GRADE_CREATE_DATE));
                    }

                    // [PARAM] arrGradeSet
                    int index = 0;
                    // Bands are cumulative: each band ends where the running percentage total
                    // reaches, and the next starts one past it. With point_grade_1 = 10 and
                    // point_grade_2 = 20 the bands run from min 0 to max 10 and from min 11 to max
                    // 30.
                    int nStartIdx = 0;
                    int nEndIdx= 0;
                    ArrayList<RankLevel> arrRankLevel = null;

                    // Keys must be consecutive from 1; a gap stops the loop, so any later keys are
                    // ignored.
                    while(objGrade.has(MY_PAGE_FN_GRADE_PERCENTAGE + String.valueOf(index +1))) {

                        if(arrRankLevel == null)
                            arrRankLevel = new ArrayList<>();

                        String key = MY_PAGE_FN_GRADE_PERCENTAGE + String.valueOf(index +1);
                        int percent = objGrade.getInt(key);
                        nEndIdx += percent;

                        RankLevel rankLevel = new RankLevel(nStartIdx, nEndIdx, percent, index);
                        nStartIdx = nEndIdx + 1;

                        index++;
                        arrRankLevel.add(rankLevel);
                    }

                    // 등급 정보가 있는 경우에만 설정
                    if(arrRankLevel != null) {
                        // Left unset when no numbered key exists, so getArrRankLevel can return
                        // null and the ranking step below then skips band sizing.
                        pointGrade.setArrRankLevel(arrRankLevel);
                    }

                }
            }


            if (! obj.isNull(MY_PAGE_FN_CLASS_TOTAL_POINT)) {

                JSONArray  arrPoints = obj.getJSONArray(MY_PAGE_FN_CLASS_TOTAL_POINT);
                if(arrPoints != null && arrPoints.length() > 0) {

                    // arrSize counts only the students in the response and is the base for band
                    // sizes, even when the current user is appended below.
                    int arrSize = arrPoints.length();

                    boolean bIsMyUserID = false;
                    UserLevel myUserLevel = null;
                    ArrayList<UserLevel> arrActiveLevel = null;

                    for(int index = 0; index < arrSize; index++) {

                        // The field starts as an empty list but a setter can replace it, so a list
                        // is created here if it was set to null. Each parse appends to whatever is
                        // already there.
                        if(arrUserLevel == null)
                            arrUserLevel = new ArrayList<>();

                        UserLevel userLevel = new UserLevel();
                        JSONObject objPoint = arrPoints.getJSONObject(index);

                        if(! objPoint.isNull(MY_PAGE_FN_LEVEL_USER_ID)) {
                            userLevel.setUserID(objPoint.getInt(MY_PAGE_FN_LEVEL_USER_ID));
                        }

                        // Compared before the name and points are read. A student without an id
                        // keeps 0 and so matches a myUserID of 0.
                        if(userLevel.getUserID() == myUserID) {
                            bIsMyUserID = true;
                            myUserLevel = userLevel;
                        }

                        if(! objPoint.isNull(MY_PAGE_FN_LEVEL_USER_NAME)) {
                            userLevel.setUserName(objPoint.getString(MY_PAGE_FN_LEVEL_USER_NAME));
                        }

                        if(! objPoint.isNull(MY_PAGE_FN_LEVEL_POINT)) {
                            userLevel.setPoint(objPoint.getInt(MY_PAGE_FN_LEVEL_POINT));
                        }

                        if(! objPoint.isNull(MY_PAGE_FN_LEVEL_ROW_NUM)) {
                            userLevel.setRowNum(objPoint.getInt(MY_PAGE_FN_LEVEL_ROW_NUM));
                        }

                        arrUserLevel.add(userLevel);

                        // Only students with a positive point count as active; they are what fills
                        // the bands' totalUser below.
                        if(userLevel.getPoint() > 0) {
                            if(arrActiveLevel == null)
                                arrActiveLevel = new ArrayList<>();
                            arrActiveLevel.add(userLevel);
                        }
                    }

                    // 받아온 목록에서 누락인 경우 추가 한다.
                    if(!bIsMyUserID) {
                        // The current user is appended with the total point parsed earlier, so a
                        // sorted position always exists. This entry has no name or row number.
                        myUserLevel = new UserLevel();
                        myUserLevel.setUserID(myUserID);
                        myUserLevel.setPoint(totalPoint.getPoint());

                        if(myUserLevel.getPoint() > 0) {
                            if(arrActiveLevel == null)
                                arrActiveLevel = new ArrayList<>();
                            arrActiveLevel.add(myUserLevel);
                        }

                        arrUserLevel.add(myUserLevel);
                    }

                    // Point 점수가 가장 큰 User 부터 정렬
                    Collections.sort(arrUserLevel, compLevel);

                    // After the descending sort, which is stable so equal points keep response
                    // order, indexOf finds the current user's own entry. UserLevel does not
                    // override equals, so the match is by identity, giving the zero-based rank
                    // position.
                    int myIndex = arrUserLevel.indexOf(myUserLevel);

                    // MAX 값 설정
                    ArrayList<RankLevel> arrRankLevel = pointGrade.getArrRankLevel();

                    // Bands are filled from the top. Each takes round(arrSize × percent / 100)
                    // users, capped at the users still unplaced and raised to at least 1. With 10
                    // students and bands of 10, 20 and 30 percent, the sizes are 1, 2 and 3,
                    // starting at positions 0, 1 and 3. Once remain reaches 0, the later bands
                    // keep maxUser 0.
                    for(int i=0, remain = arrUserLevel.size(), totalIndex = 0; arrRankLevel != null && i< arrRankLevel.size(); i++) {

                        RankLevel rankLevel = arrRankLevel.get(i);

                        if(remain > 0) {
                            // Division is done in float so that a percent below 100 is not
                            // truncated to 0.
                            float fPercent = (float) rankLevel.getPercent() / 100;
                            int nMax = Math.min(Math.round(arrSize * fPercent), remain);

                            if(nMax == 0) nMax = 1;

                            rankLevel.setMaxUser(nMax);

                            // The upper bound is inclusive, so a position equal to totalIndex +
                            // nMax matches this band and the next, and the later band, checked
                            // afterwards, is the one kept. For myIndex 1 in the example above,
                            // band 0 matches first and band 1 then replaces it.
                            if(totalIndex <= myIndex && (totalIndex + nMax) >= myIndex) {
                                myRankLevel = rankLevel;
                            }

                            remain = remain - nMax;
                            totalIndex += nMax;
                        }
                    }

                    // Level 별 총 인원수 정하기
                    if(arrActiveLevel != null && arrRankLevel != null) {
                        // Active users are spread over the bands in order, each band taking up to
                        // its maxUser. With 4 active users and maxUser 1, 2 and 3 the totals
                        // become 1, 2 and 1. The loop stops once none remain, leaving later
                        // totalUser values at 0.
                        int nRemain = arrActiveLevel.size();
                        for(RankLevel rankLevel : arrRankLevel) {
                            if(nRemain > 0) {
                                int nMax = rankLevel.getMaxUser();
                                int nTotal = Math.min(nMax, nRemain);
                                rankLevel.setTotalUser(nTotal);
                                nRemain = nRemain - nTotal;
                            } else {
                                break;
                            }

                        }
                    }

                }
            }

        } catch (JSONException e) {
            // Printed and swallowed; the method still returns this with whatever was parsed before
            // the failure.
            e.printStackTrace();
        }
        return this;
    }

    /**
     * 저장된 MyPageInfo 를 필드별로 직접 역직렬화
     */
    public static class MyPageInfoDeserializer implements JsonDeserializer<MyPageInfo> {

        @Override
        public MyPageInfo deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {

            // Starts from the no-argument constructor, so saveKey is set and any member absent
            // from the stored JSON keeps its default. A separate Gson instance without this
            // deserializer decodes the nested objects by reflection, including the final fields of
            // each RankLevel inside pointGrade.
            JsonObject jsonObject = json.getAsJsonObject();
            Gson gson = new GsonBuilder().setPrettyPrinting().create();

            MyPageInfo myPageInfo = new MyPageInfo();

            if(jsonObject.get("myUserID") != null) {
                myPageInfo.myUserID = jsonObject.get("myUserID").getAsInt();
            }

            if(jsonObject.getAsJsonObject("myRankLevel") != null) {
                myPageInfo.myRankLevel = gson.fromJson(jsonObject.getAsJsonObject("myRankLevel"), RankLevel.class);
            }

            if (jsonObject.get("arrWeekCoin") != null) {
                JsonArray jsonWeekCoinsArray = jsonObject.get("arrWeekCoin").getAsJsonArray();
                if (jsonWeekCoinsArray != null) {
                    // The list is rebuilt from the stored array rather than appended to, so the
                    // stored order of the week values is kept.
                    myPageInfo.arrWeekCoin = new ArrayList<Integer>();
                    for (int i = 0; i < jsonWeekCoinsArray.size(); i++) {
                        JsonElement jsonWeek = jsonWeekCoinsArray.get(i);
                        myPageInfo.arrWeekCoin.add(jsonWeek.getAsInt());
                    }
                }
            }

            if(jsonObject.getAsJsonObject("totalPoint") != null) {
                myPageInfo.totalPoint = gson.fromJson(jsonObject.getAsJsonObject("totalPoint"), TutorPoint.class);
            }

            if(jsonObject.getAsJsonObject("remainDate") != null) {
                myPageInfo.remainDate = gson.fromJson(jsonObject.getAsJsonObject("remainDate"), RemainDate.class);
            }


            if (jsonObject.get("arrUserLevel") != null) {
                JsonArray jsonUserLevelArray = jsonObject.get("arrUserLevel").getAsJsonArray();
                if (jsonUserLevelArray != null) {
                    myPageInfo.arrUserLevel = new ArrayList<UserLevel>();
                    for (int i = 0; i < jsonUserLevelArray.size(); i++) {
                        JsonElement jsonLevel = jsonUserLevelArray.get(i);
                        myPageInfo.arrUserLevel.add(gson.fromJson(jsonLevel, UserLevel.class));
                    }
                }
            }


            if(jsonObject.getAsJsonObject("todayPoint") != null) {
                myPageInfo.todayPoint = gson.fromJson(jsonObject.getAsJsonObject("todayPoint"), TutorPoint.class);
            }

            if(jsonObject.getAsJsonObject("pointGrade") != null) {
                JsonObject jsonObj = jsonObject.getAsJsonObject("pointGrade");
                myPageInfo.pointGrade = gson.fromJson(jsonObj, PointGrade.class);
            }

            return myPageInfo;
        }
    }


    /**
     * Orders UserLevel by point, highest first. Integer.compare avoids the overflow that
     * subtracting two ints could cause.
     */
    public static Comparator<UserLevel> compLevel = new Comparator<UserLevel>(){
        @Override
        public int compare(UserLevel lv1, UserLevel lv2) {
            return Integer.compare(lv2.getPoint(), lv1.getPoint());
        }
    };

    /**
     * Holds the grade record's id, manager name and creation value together with its bands.
     * arrRankLevel stays null until at least one numbered percentage is parsed.
     */
    public static class PointGrade implements Serializable {

        private int id;
        private String managerName;
        private long createDate;

        private ArrayList<RankLevel> arrRankLevel;

        public ArrayList<RankLevel> getArrRankLevel() {
            return arrRankLevel;
        }

        public void setArrRankLevel(ArrayList<RankLevel> arrRankLevel) {
            this.arrRankLevel = arrRankLevel;
        }

        public void setManagerName(String managerName) {
            this.managerName = managerName;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setCreateDate(long createDate) {
            this.createDate = createDate;
        }

        public PointGrade() {
            super();
        }

        /**
         * Builds the same cumulative bands as the grade section of makeMyPageInfoFromJsonObject,
         * but from the grade object itself rather than from an array wrapping it.
         */
        public PointGrade(JSONObject obj) {

            makePointGrade(obj);
        }

        private void makePointGrade(JSONObject obj) {

            // A null or empty object returns early, so every field stays at its default.
            if(obj == null || obj.length() == 0)
                return;

            try {
                JSONObject objGrade = obj;

                if(! objGrade.isNull(MY_PAGE_FN_GRADE_MNG_NAME)) {
                    setManagerName(objGrade.getString(MY_PAGE_FN_GRADE_MNG_NAME));
                }

                if(! objGrade.isNull(MY_PAGE_FN_GRADE_ID)) {
                    setId(objGrade.getInt(MY_PAGE_FN_GRADE_ID));
                }

                if(! objGrade.isNull(MY_PAGE_FN_GRADE_CREATE_DATE)) {
                    setCreateDate(objGrade.getLong(MY_PAGE_FN_GRADE_CREATE_DATE));
                }

                // [PARAM] arrGradeSet
                int index = 0;
                int nStartIdx = 0;
                int nEndIdx= 0;
                ArrayList<RankLevel> arrRankLevel = null;

                while(objGrade.has(MY_PAGE_FN_GRADE_PERCENTAGE + String.valueOf(index +1))) {

                    if(arrRankLevel == null)
                        arrRankLevel = new ArrayList<>();

                    String key = MY_PAGE_FN_GRADE_PERCENTAGE + String.valueOf(index +1);
                    int percent = objGrade.getInt(key);
                    nEndIdx += percent;

                    RankLevel rankLevel = new RankLevel(nStartIdx, nEndIdx, percent, index);
                    nStartIdx = nEndIdx + 1;

                    index++;
                    arrRankLevel.add(rankLevel);
                }

                // 등급 정보가 있는 경우에만 설정
                if(arrRankLevel != null) {
                    setArrRankLevel(arrRankLevel);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Shared holder for the total score and today's score; fields not present in the response stay
     * 0.
     */
    public static class TutorPoint {

        private int point;
        private int coin;
        private int count;

        public int getPoint() {
            return point;
        }

        public void setPoint(int point) {
            this.point = point;
        }

        public int getCoin() {
            return coin;
        }

        public void setCoin(int coin) {
            this.coin = coin;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }

    /**
     * Holds the remaining period as two separate integers copied as received, with no conversion
     * between them.
     */
    public static class RemainDate implements Serializable {
        private int day;
        private int time;

        public int getDay() {
            return day;
        }

        public void setDay(int day) {
            this.day = day;
        }

        public int getTime() {
            return time;
        }

        public void setTime(int time) {
            this.time = time;
        }

        private static final long serialVersionUID = 6251120110075623132L;

    }

    /**
     * One grade band: min, max, percent and index are fixed at construction, while maxUser and
     * totalUser are filled later by the ranking pass in makeMyPageInfoFromJsonObject.
     */
    public static class RankLevel implements Serializable{
        private final int min;
        private final int max;
        private final int percent;
        private final int index;
        private final String title;
        private int maxUser;
        private int totalUser;

        public int getMin() {
            return min;
        }

        public int getMax() {
            return max;
        }

        public int getPercent() {
            return percent;
        }

        public int getIndex() {
            return index;
        }

        public String getTitle() {
            return title;
        }

        public int getMaxUser() {
            return maxUser;
        }

        public void setMaxUser(int maxUser) {
            this.maxUser = maxUser;
        }

        public int getTotalUser() {
            return totalUser;
        }

        public void setTotalUser(int totalUser) {
            this.totalUser = totalUser;
        }

        public int getColor() {
            // Returns -1 when index is past the end of arrLevelColor, for example for a seventh
            // band; getTropy follows the same rule.
            return arrLevelColor.length > index ? arrLevelColor[index] : -1;
        }

        public int getTropy() {
            return arrLevelTropy.length > index ? arrLevelTropy[index] : -1;
        }

        public RankLevel(int min, int max, int percent, int index) {
            this.min = min;
            this.max = max;
            this.percent = percent;
            // Index -1 maps to the last table entry, the "-" title. An index past the end of the
            // tables gets the title "unknown".
            this.index = index == -1 ? arrLevelTitle.length - 1 : index;
            title = arrLevelTitle.length > this.index ? arrLevelTitle[this.index] : "unknown";
        }
    }

    /**
     * One student row from the class ranking. userID and point drive matching and sorting, while
     * name and row number are only stored.
     */
    public static class UserLevel {
        private int userID;
        private int point;
        private int rowNum;

        private String userName;

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public int getUserID() {
            return userID;
        }

        public void setUserID(int userID) {
            this.userID = userID;
        }

        public int getPoint() {
            return point;
        }

        public void setPoint(int point) {
            this.point = point;
        }

        public void setRowNum(int rowNum) {
            this.rowNum = rowNum;
        }
    }

}
