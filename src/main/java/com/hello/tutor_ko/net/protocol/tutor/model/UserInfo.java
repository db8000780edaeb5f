/*
 * Builds a student from server JSON, then adds more data through separate calls:
 * makeAchieveFromJSONObject takes the login ACHIEVE[0] object, and makeReportInfo takes the weekly
 * report. Each call fills only its own fields, so calls can come in any order, and fields whose
 * data was never supplied keep their defaults or null. The display name and avatar number travel
 * to and from the server as one string. The constructor splits it, and makeDisplayName joins it
 * again. Learning settings are kept twice, once for LEVEL books and once for all others, and are
 * chosen by the book type passed in.
 */
package com.hello.tutor_ko.net.protocol.tutor.model;

import com.hello.tutor_ko.database.model.Book;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 학생(사용자) 정보. 서버의 학생 JSON 으로 만들고 "user_data" 로 저장한다.
 * 키는 학생 정보 수정 요청(PutDisplayName 등)이 보내는 키와 ClassInfo 의 통계 키를 따른다.
 * display_nm 은 "이름*[아바타번호]*" 꼴이다 (makeDisplayName).
 */
public class UserInfo extends BaseLocalModel {

    public static final String USER_FN_ID = "student_id";
    public static final String USER_FN_NAME = "student_nm";
    public static final String USER_FN_DISPLAY_NAME = "display_nm";
    public static final String USER_FN_TYPE_ID = "type_id";
    public static final String USER_FN_AREA = "area";
    public static final String USER_FN_ORG_ID = "org_id";
    public static final String USER_FN_ORG_NAME = "org_nm";
    public static final String USER_FN_CLASS_ID = "class_id";
    public static final String USER_FN_CLASS_NAME = "class_nm";
    public static final String USER_FN_GRADE_ID = "grade_id";
    public static final String USER_FN_BIRTH_DATE = "birth_dt";
    public static final String USER_FN_MANAGER_NAME = "mng_nm";
    public static final String USER_FN_PARENT_TEL = "parent_tel";
    public static final String USER_FN_LOCK = "student_display_lock";
    public static final String USER_FN_TOTAL_COIN = "total_coin";
    public static final String USER_FN_THIS_WEEK_COIN = "this_week_coin";
    public static final String USER_FN_LAST_WEEK_COIN = "last_week_coin";
    public static final String USER_FN_TOTAL_SPEAK = "total_speak";
    public static final String USER_FN_LEVEL_POINT = "ranking_point";

    // 로그인 응답의 ACHIEVE[0]
    public static final String ACHIEVE_FN_LOGIN = "achieve_login";
    public static final String ACHIEVE_FN_COIN = "achieve_coin";
    public static final String ACHIEVE_FN_SEASON_END = "season_end";
    public static final String ACHIEVE_FN_SEASON_LEVEL = "season_level";
    public static final String ACHIEVE_FN_SEASON_COIN = "season_coin";

    // 학생 리포트: 요일별 값 [{SUN, MON, ...}] (MyPageInfo 의 WEEK_COIN 과 같은 꼴)
    public static final String REPORT_FN_THIS_WEEK_COIN = "THIS_WEEK_COIN";
    public static final String REPORT_FN_LAST_WEEK_COIN = "LAST_WEEK_COIN";
    public static final String REPORT_FN_THIS_WEEK_SPEAK = "THIS_WEEK_SPEAK";
    public static final String REPORT_FN_LAST_WEEK_SPEAK = "LAST_WEEK_SPEAK";
    /**
     * The order sets list positions: index 0 is Sunday and index 6 is Saturday.
     */
    private static final String[] WEEK_NAME = {"SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT"};

    /**
     * Non-greedy and used with find(), so only the first "*[...]*" group gives the avatar number.
     */
    private static final Pattern PATTERN_AVATAR = Pattern.compile("\\*\\[(.*?)\\]\\*");

    private int userID;
    private String userName;
    private String displayName;
    /**
     * Stays 0 when display_nm has no "*[...]*" group or the group is not a number.
     */
    private int avatarIndex;
    private int typeID;
    private String area;
    private int orgID;
    private String orgName;
    private int classID;
    private String className;
    private int gradeID;
    private String birthDate;
    private String managerName;
    private String parentTel;
    /**
     * Never read from JSON. It holds only what setMemberUID stores, and is null otherwise.
     */
    private String memberUID;
    private boolean isLock;

    private int totalCoin;
    private int thisWeekCoin;
    private int lastWeekCoin;
    private int totalSpeech;
    private int levelPoint;
    /**
     * Never read from JSON. It is null until setRankLevel is called.
     */
    private MyPageInfo.RankLevel rankLevel;

    /**
     * All four lists are null until makeReportInfo supplies the matching key with a non-empty
     * array.
     */
    private ArrayList<Integer> arrThisWeekCoin;
    private ArrayList<Integer> arrLastWeekCoin;
    private ArrayList<Integer> arrThisWeekSpeech;
    private ArrayList<Integer> arrLastWeekSpeech;

    /**
     * Kept as the raw int from achieve_login, not turned into a boolean like season_end.
     */
    private int isAchieveLogin;
    private int achieveCoin;
    private boolean isSeasonEnd;
    private int seasonLevel;
    private int seasonCoin;

    // 학습 설정: 레벨 책과 그 밖의 책을 따로 둔다. 초기값은 BaseLearnActivity 의 DEFAULT_* 와 같다.
    private int repeatCountWord = 3;
    /**
     * Level books start with 1 repeat and no recording playback for word, dialogue and reading.
     * Other books start with 3 repeats and playback on. Auto-next and TTS speed start the same for
     * both.
     */
    private int repeatCountWordLevel = 1;
    private boolean isAutoNextWord = true;
    private boolean isAutoNextWordLevel = true;
    private int ttsSpeed = 1;
    private int ttsSpeedLevel = 1;
    private boolean isPlayRecordWord = true;
    private boolean isPlayRecordWordLevel = false;
    private boolean isPlayRecordDialogue = true;
    private boolean isPlayRecordDialogueLevel = false;
    private boolean isPlayRecordReading = true;
    private boolean isPlayRecordReadingLevel = false;

    public UserInfo(JSONObject param) {
        // Set before the null check, so a UserInfo built from null still saves under "user_data".
        saveKey = "user_data";

        if(param != null) {
            makeUserFromJSONObject(param);
        }
    }

    /**
     * Compares by reference, so a null type is treated as a non-level book.
     */
    private static boolean isLevel(Book.BookType type) {
        return type == Book.BookType.LEVEL;
    }

    private void makeUserFromJSONObject(JSONObject param) {
        try {
            if(!param.isNull(USER_FN_ID)) userID = param.getInt(USER_FN_ID);
            if(!param.isNull(USER_FN_NAME)) userName = param.getString(USER_FN_NAME);
            // Example: "Kim*[3]*" gives avatarIndex 3 and displayName "Kim". "Kim*[x]*" gives
            // avatarIndex 0 and "Kim". "Kim" with no group keeps the whole string and leaves
            // avatarIndex unchanged.
            if(!param.isNull(USER_FN_DISPLAY_NAME)) {
                // "이름*[번호]*" 에서 아바타 번호를 떼어 낸다.
                String temp = param.getString(USER_FN_DISPLAY_NAME);
                Matcher matcher = PATTERN_AVATAR.matcher(temp);
                if(matcher.find()) {
                    try {
                        avatarIndex = Integer.parseInt(matcher.group(1).trim());
                    } catch (NumberFormatException e) {
                        avatarIndex = 0;
                    }
                    // replace removes every copy of the matched text, not only the first. For
                    // example, "A*[1]*B*[1]*" becomes "AB".
                    temp = temp.replace(matcher.group(0), "");
                }
                displayName = temp;
            }
            if(!param.isNull(USER_FN_TYPE_ID)) typeID = param.getInt(USER_FN_TYPE_ID);
            if(!param.isNull(USER_FN_AREA)) area = param.getString(USER_FN_AREA);
            if(!param.isNull(USER_FN_ORG_ID)) orgID = param.getInt(USER_FN_ORG_ID);
            if(!param.isNull(USER_FN_ORG_NAME)) orgName = param.getString(USER_FN_ORG_NAME);
            if(!param.isNull(USER_FN_CLASS_ID)) classID = param.getInt(USER_FN_CLASS_ID);
            if(!param.isNull(USER_FN_CLASS_NAME)) className = param.getString(USER_FN_CLASS_NAME);
            if(!param.isNull(USER_FN_GRADE_ID)) gradeID = param.getInt(USER_FN_GRADE_ID);
            if(!param.isNull(USER_FN_BIRTH_DATE)) birthDate = param.getString(USER_FN_BIRTH_DATE);
            if(!param.isNull(USER_FN_MANAGER_NAME)) managerName = param.getString(USER_FN_MANAGER_NAME);
            if(!param.isNull(USER_FN_PARENT_TEL)) parentTel = param.getString(USER_FN_PARENT_TEL);
            // Only 1 means locked. Any other number, such as 0 or 2, gives false.
            if(!param.isNull(USER_FN_LOCK)) isLock = param.getInt(USER_FN_LOCK) == 1;
            if(!param.isNull(USER_FN_TOTAL_COIN)) totalCoin = param.getInt(USER_FN_TOTAL_COIN);
            if(!param.isNull(USER_FN_THIS_WEEK_COIN)) thisWeekCoin = param.getInt(USER_FN_THIS_WEEK_COIN);
            if(!param.isNull(USER_FN_LAST_WEEK_COIN)) lastWeekCoin = param.getInt(USER_FN_LAST_WEEK_COIN);
            if(!param.isNull(USER_FN_TOTAL_SPEAK)) totalSpeech = param.getInt(USER_FN_TOTAL_SPEAK);
            if(!param.isNull(USER_FN_LEVEL_POINT)) levelPoint = param.getInt(USER_FN_LEVEL_POINT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 로그인 응답의 ACHIEVE[0]: 로그인 업적 표시 여부와 코인, 시즌 종료 정보.
     */
    public void makeAchieveFromJSONObject(JSONObject param) {
        // A null object leaves the achievement fields at their current values instead of resetting
        // them.
        if(param == null)
            return;
        try {
            if(!param.isNull(ACHIEVE_FN_LOGIN)) isAchieveLogin = param.getInt(ACHIEVE_FN_LOGIN);
            if(!param.isNull(ACHIEVE_FN_COIN)) achieveCoin = param.getInt(ACHIEVE_FN_COIN);
            // Only 1 marks the season as ended, the same rule used for the lock flag.
            if(!param.isNull(ACHIEVE_FN_SEASON_END)) isSeasonEnd = param.getInt(ACHIEVE_FN_SEASON_END) == 1;
            if(!param.isNull(ACHIEVE_FN_SEASON_LEVEL)) seasonLevel = param.getInt(ACHIEVE_FN_SEASON_LEVEL);
            if(!param.isNull(ACHIEVE_FN_SEASON_COIN)) seasonCoin = param.getInt(ACHIEVE_FN_SEASON_COIN);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 학생 리포트: 이번 주/지난 주 요일별 코인과 발화 수.
     */
    public void makeReportInfo(JSONObject param) {
        if(param == null)
            return;
        try {
            // The lists are filled in this order. If one key holds something that is not a valid
            // week array, the JSONException skips the lists after it, while the earlier lists stay
            // assigned.
            arrThisWeekCoin = makeWeekList(param, REPORT_FN_THIS_WEEK_COIN);
            arrLastWeekCoin = makeWeekList(param, REPORT_FN_LAST_WEEK_COIN);
            arrThisWeekSpeech = makeWeekList(param, REPORT_FN_THIS_WEEK_SPEAK);
            arrLastWeekSpeech = makeWeekList(param, REPORT_FN_LAST_WEEK_SPEAK);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * [{SUN..SAT}] 의 첫 요소를 일요일부터 7개 값으로 만든다. 없는 요일은 0. 키가 없으면 null.
     */
    private static ArrayList<Integer> makeWeekList(JSONObject param, String key) throws JSONException {
        // Returns null for a missing key, a null key, or an empty array, so callers must check for
        // null before reading the seven values.
        if(param.isNull(key))
            return null;
        JSONArray arr = param.getJSONArray(key);
        if(arr.length() == 0)
            return null;
        // Only the first array element is used, and any later elements are ignored.
        JSONObject objWeek = arr.getJSONObject(0);
        ArrayList<Integer> list = new ArrayList<>();
        for(String weekName : WEEK_NAME) {
            // Example: {"SUN":2,"TUE":5} gives [2,0,5,0,0,0,0]. A day with a non-numeric value
            // throws instead of giving 0.
            list.add(objWeek.isNull(weekName) ? 0 : objWeek.getInt(weekName));
        }
        return list;
    }

    /**
     * 서버에 보내는 display_nm: 표시 이름 뒤에 아바타 번호를 "*[n]*" 로 붙인다.
     */
    public String makeDisplayName() {
        // This is the reverse of the constructor's parsing. displayName "Kim" with avatarIndex 3
        // gives "Kim*[3]*", and a null displayName gives "*[3]*", which parses back to an empty
        // name and 3.
        return (displayName == null ? "" : displayName) + "*[" + avatarIndex + "]*";
    }

    public int getUserID() { return userID; }
    public String getUserName() { return userName; }

    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }

    public int getAvatarIndex() { return avatarIndex; }
    public void setAvatarIndex(int avatarIndex) { this.avatarIndex = avatarIndex; }

    public int getTypeID() { return typeID; }
    public String getArea() { return area; }
    public int getOrgID() { return orgID; }
    public String getOrgName() { return orgName; }
    public int getClassID() { return classID; }
    public String getClassName() { return className; }
    public int getGradeID() { return gradeID; }
    public String getBirthDate() { return birthDate; }
    public String getManagerName() { return managerName; }

    public String getParentTel() { return parentTel; }
    public void setParentTel(String parentTel) { this.parentTel = parentTel; }

    public String getMemberUID() { return memberUID; }
    public void setMemberUID(String memberUID) { this.memberUID = memberUID; }

    public boolean isLock() { return isLock; }
    public void setIsLock(boolean isLock) { this.isLock = isLock; }

    public int getTotalCoin() { return totalCoin; }
    public int getThisWeekCoin() { return thisWeekCoin; }
    public int getLastWeekCoin() { return lastWeekCoin; }
    public int getTotalSpeech() { return totalSpeech; }
    public int getLevelPoint() { return levelPoint; }

    public MyPageInfo.RankLevel getRankLevel() { return rankLevel; }
    public void setRankLevel(MyPageInfo.RankLevel rankLevel) { this.rankLevel = rankLevel; }

    public ArrayList<Integer> getArrThisWeekCoin() { return arrThisWeekCoin; }
    public ArrayList<Integer> getArrLastWeekCoin() { return arrLastWeekCoin; }
    public ArrayList<Integer> getArrThisWeekSpeech() { return arrThisWeekSpeech; }
    public ArrayList<Integer> getArrLastWeekSpeech() { return arrLastWeekSpeech; }

    public int getIsAchieveLogin() { return isAchieveLogin; }
    public int getAchieveCoin() { return achieveCoin; }

    public boolean isSeasonEnd() { return isSeasonEnd; }
    public void setSeasonEnd(boolean isSeasonEnd) { this.isSeasonEnd = isSeasonEnd; }
    public int getSeasonLevel() { return seasonLevel; }
    public int getSeasonCoin() { return seasonCoin; }

    /**
     * Each setting pair below follows the same pattern. LEVEL reads or writes the *Level field,
     * and every other type, including null, uses the plain field.
     */
    public int getRepeatCountWord(Book.BookType type) {
        return isLevel(type) ? repeatCountWordLevel : repeatCountWord;
    }
    public void setRepeatCountWord(int count, Book.BookType type) {
        if(isLevel(type)) repeatCountWordLevel = count; else repeatCountWord = count;
    }

    public boolean isAutoNextWord(Book.BookType type) {
        return isLevel(type) ? isAutoNextWordLevel : isAutoNextWord;
    }
    public void setIsAutoNextWord(boolean autoNext, Book.BookType type) {
        if(isLevel(type)) isAutoNextWordLevel = autoNext; else isAutoNextWord = autoNext;
    }

    public int getTtsSpeed(Book.BookType type) {
        return isLevel(type) ? ttsSpeedLevel : ttsSpeed;
    }
    /**
     * The value is stored as given, with no check that it is a valid speed index.
     */
    public void setTtsSpeed(int speedIdx, Book.BookType type) {
        if(isLevel(type)) ttsSpeedLevel = speedIdx; else ttsSpeed = speedIdx;
    }

    public boolean isPlayRecordWord(Book.BookType type) {
        return isLevel(type) ? isPlayRecordWordLevel : isPlayRecordWord;
    }
    public void setIsPlayRecordWord(boolean play, Book.BookType type) {
        if(isLevel(type)) isPlayRecordWordLevel = play; else isPlayRecordWord = play;
    }

    public boolean isPlayRecordDialogue(Book.BookType type) {
        return isLevel(type) ? isPlayRecordDialogueLevel : isPlayRecordDialogue;
    }
    public void setIsPlayRecordDialogue(boolean play, Book.BookType type) {
        if(isLevel(type)) isPlayRecordDialogueLevel = play; else isPlayRecordDialogue = play;
    }

    public boolean isPlayRecordReading(Book.BookType type) {
        return isLevel(type) ? isPlayRecordReadingLevel : isPlayRecordReading;
    }
    public void setIsPlayRecordReading(boolean play, Book.BookType type) {
        if(isLevel(type)) isPlayRecordReadingLevel = play; else isPlayRecordReading = play;
    }
}
