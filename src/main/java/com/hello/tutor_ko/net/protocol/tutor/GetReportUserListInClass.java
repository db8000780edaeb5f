/*
 * Requests a class's report, writes the class coin average and per-student averages into the given
 * ClassInfo, and returns the students sorted by level points with a rank level assigned to each.
 * Each element of the reply may carry the class average, a student list and a point-grade set.
 * After parsing, students are sorted with compLevel and handed out to the grade's rank levels in
 * order, each level taking its percentage share of the class. The ClassInfo passed in is changed
 * in place, so callers read the averages from it rather than from the returned list.
 */
package com.hello.tutor_ko.net.protocol.tutor;

import com.hello.tutor_ko.net.http.HttpMethod;
import com.hello.tutor_ko.net.http.HttpRequestTutor;
import com.hello.tutor_ko.net.http.HttpResponseListener;
import com.hello.tutor_ko.net.protocol.tutor.model.ClassInfo;
import com.hello.tutor_ko.net.protocol.tutor.model.MyPageInfo;
import com.hello.tutor_ko.net.protocol.tutor.model.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetReportUserListInClass extends HttpRequestTutor {

    // 포인트 내림차순 비교자
    public static Comparator<UserInfo> compLevel = new Comparator<UserInfo> () {
        @Override
        public int compare(UserInfo level1, UserInfo level2) {
            return level1.getLevelPoint() < level2.getLevelPoint() ? 1 :
                    (level1.getLevelPoint() > level2.getLevelPoint() ? -1 : 0);
        }
    };

    /**
     * Kept from the constructor because the response step writes the averages into this same
     * object.
     */
    private ClassInfo classInfo;

    public GetReportUserListInClass(ClassInfo classInfo,
                                    HttpResponseListener<ArrayList<UserInfo>> listener) {
        super("/api/device/report/class/" + String.valueOf(classInfo.getClassID()) + "/",
                HttpMethod.GET, listener);

        this.classInfo = classInfo;
    }

    @Override
    protected ArrayList refactorResponseData(JSONArray jsonArray) {
        ArrayList<UserInfo> arrUser = null;
        MyPageInfo.PointGrade pointGrade = null;

        if(jsonArray != null) {
            try {
                int total_this_week_coin = 0;
                int total_last_week_coin = 0;
                int total_speech_count = 0;

                for(int i = 0; i < jsonArray.length(); i ++) {
                    JSONObject obj = jsonArray.getJSONObject(i);

                    if(obj.isNull("CLASS_TOTAL_AVG") == false) {
                        JSONArray jsonArrayClass = obj.getJSONArray("CLASS_TOTAL_AVG");

                        if(jsonArrayClass != null) {
                            // Only the first entry of CLASS_TOTAL_AVG is read; an empty array
                            // throws and ends parsing through the catch.
                            JSONObject objClass = jsonArrayClass.getJSONObject(0);

                            if(objClass.isNull("total_coin_avg") == false) {
                                classInfo.setTotalCoin(objClass.getInt("total_coin_avg"));
                            }
                        }
                    }

                    if(obj.isNull("STUDENT_LIST") == false) {
                        JSONArray jsonArrayUser = obj.getJSONArray("STUDENT_LIST");
                        
                        if(jsonArrayUser != null) {
                            for (int u = 0; u < jsonArrayUser.length(); u ++) {
                                if(arrUser == null) {
                                    arrUser = new ArrayList<>();
                                }
    
                                UserInfo userInfo = new UserInfo(jsonArrayUser.getJSONObject(u));
                                arrUser.add(userInfo);

                                total_this_week_coin += userInfo.getThisWeekCoin();
                                total_last_week_coin += userInfo.getLastWeekCoin();
                                total_speech_count += userInfo.getTotalSpeech();
                            }
                        }
                    }

                    // 평균 학습량 설정
                    if(arrUser != null) {
                        // arrUser is created only when a student is added, so its size is at least
                        // 1 here and the division is never by zero. Integer division truncates:
                        // coins 10, 10 and 11 give 31 / 3 = 10. This runs after every reply
                        // element with running totals, so the last pass leaves the averages over
                        // all students.
                        classInfo.setThisWeekCoin(total_this_week_coin / arrUser.size());
                        classInfo.setLastWeekCoin(total_last_week_coin / arrUser.size());
                        classInfo.setTotalSpeech(total_speech_count / arrUser.size());
                    }

                    if(obj.isNull("POINT_GRADE_SET") == false) {
                        JSONArray arrGrade = obj.getJSONArray("POINT_GRADE_SET");

                        if(arrGrade != null &&
                                arrGrade.length() > 0) {
                            // Only the first grade of POINT_GRADE_SET is used, and a later element
                            // with its own set replaces an earlier one.
                            pointGrade = new MyPageInfo.PointGrade(arrGrade.getJSONObject(0));
                        }
                    }
                }

                // 학생 데이터를 랭크 레벨 데이터로 변환한다.

                // 점수 순으로 정렬
                if(arrUser != null) {
                    Collections.sort(arrUser, compLevel);
                }

                // 레벨에 따라 데이터 할당
                if(arrUser != null && pointGrade != null) {
                    ArrayList<MyPageInfo.RankLevel> arrRankLevel = pointGrade.getArrRankLevel();

                    ArrayList<MyPageInfo.UserLevel> arrUserLevel = null;
                    boolean isUseUserLevel = false;

                    // remainCount is how many sorted students still lack a level and offset is the
                    // index of the next one, so levels take students from the top of the sorted
                    // list in the order of getArrRankLevel.
                    int remainCount = arrUser.size(),
                            totalUser = arrUser.size(),
                            offset = 0,
                            count = 0;

                    for(int i = 0; i < arrRankLevel.size(); i ++) {
                        MyPageInfo.RankLevel rankLevel = arrRankLevel.get(i);

                        // Once remainCount reaches 0, the remaining levels are skipped and their
                        // max user count is left unchanged.
                        if(remainCount > 0) {
                            float percent = ((float)rankLevel.getPercent() / 100);
                            // With 10 students and levels of 10, 20 and 70 percent: round(1.0) =
                            // 1, round(2.0) = 2, then round(7.0) = 7 capped at the 7 left, using
                            // up all ten.
                            count = Math.min(Math.round(totalUser * percent), remainCount);

                            // A share that rounds to zero still takes one student while any
                            // remain: with 3 students and 10 percent, round(0.3) = 0 becomes 1.
                            if(count == 0) {
                                count = 1;
                            }

                            rankLevel.setMaxUser(count);

                            for(int u = 0; u < count; u ++) {
                                if(u + offset < arrUser.size()) {
                                    UserInfo user = arrUser.get(u + offset);

                                    // A student with no coins and no level points goes to the last
                                    // rank level, yet still counts toward this level's quota.
                                    if (user.getTotalCoin() == 0 &&
                                            user.getLevelPoint() == 0) {
                                        user.setRankLevel(arrRankLevel.get(arrRankLevel.size() - 1));
                                    } else {
                                        user.setRankLevel(rankLevel);
                                    }
                                }
                            }

                            remainCount -= count;
                            offset += count;
                        }
                    }

                    // 각 레벨에 대한 실제 최대 수 설정
                    if(isUseUserLevel == true) {
                        int remainUser = arrUserLevel.size();

                        for(MyPageInfo.RankLevel rankLevel : arrRankLevel) {
                            if(remainUser > 0) {
                                int maxUser = rankLevel.getMaxUser();
                                int min = Math.min(maxUser, remainUser);
                                rankLevel.setTotalUser(min);

                                remainUser -= min;
                            } else {
                                break;
                            }
                        }
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        return arrUser;
    }
}
