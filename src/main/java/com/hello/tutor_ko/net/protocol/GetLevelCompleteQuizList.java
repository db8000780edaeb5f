/*
 * Requests the quiz progress entries for one level chapter, class and user with a GET, and builds
 * a QuizStatus from every element of the response. Nothing is written to the database; the parsed
 * list goes straight to the caller.
 */
package com.hello.tutor_ko.net.protocol;

import com.hello.tutor_ko.net.http.HttpMethod;
import com.hello.tutor_ko.net.http.HttpRequestTutor;
import com.hello.tutor_ko.net.http.HttpResponseListener;
import com.hello.tutor_ko.net.protocol.tutor.model.QuizStatus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @file GetLevelCompleteQuizList.java
 * @brief 해당 챕터에 대한 퀴즈 수행 리스트  현재 까지의 진행 상태를 서버로부터 받아 왔을때 사용하는 클래스입니다.
 */
public class GetLevelCompleteQuizList extends HttpRequestTutor {

    private String chapterID;

    public GetLevelCompleteQuizList(String chapterID, int classID, int userID, HttpResponseListener<ArrayList> responseListener) {
        // Path order is chapterID, classID, then userID, e.g. "c5", 3, 7 gives
        // "/api/device/class/levelbook/quiz/type/c5/3/7/".
        super("/api/device/class/levelbook/quiz/type/" + chapterID + "/" + classID + "/" + userID + "/",
                HttpMethod.GET,
                responseListener);
        this.chapterID = chapterID;
    }

    @Override
    protected ArrayList refactorResponseData(JSONArray jArrResponse) {
        if (jArrResponse != null) {
            ArrayList<QuizStatus> arrStatus = null;
            try {
                // A JSONException ends the whole loop, and the statuses parsed before it are still
                // returned.
                for (int i = 0; i < jArrResponse.length(); i++) {
                    JSONObject jObjItem = jArrResponse.getJSONObject(i);
                    QuizStatus item = new QuizStatus(jObjItem);
                    // Created lazily, so an empty response array returns null, the same as a null
                    // one.
                    if (arrStatus == null)
                        arrStatus = new ArrayList<QuizStatus>();
                    arrStatus.add(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return arrStatus;
        }
        return null;
    }

}
