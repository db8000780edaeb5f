/*
 * Requests one student's calendar learning status within a class for the given date and builds a
 * MonthLearnStatus from the response.
 */
package com.hello.tutor_ko.net.protocol.mypage;

import com.hello.tutor_ko.net.http.HttpMethod;
import com.hello.tutor_ko.net.http.HttpRequestTutor;
import com.hello.tutor_ko.net.http.HttpResponseListener;
import com.hello.tutor_ko.net.protocol.mypage.model.MonthLearnStatus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMyCalendarInfo extends HttpRequestTutor {
   public GetMyCalendarInfo(int classID, int userID, String curDate,
           HttpResponseListener<MonthLearnStatus> listener) {
        // curDate is appended to the path exactly as given, with no formatting or escaping, so it
        // must already be in the form the path needs.
        super("/api/device/student/calendar/state/" + String.valueOf(classID)+ "/" + String.valueOf(userID) + "/" + curDate + "/"
                , HttpMethod.GET, listener);
    }

    @Override
    protected MonthLearnStatus refactorResponseData(JSONArray arr) {

        MonthLearnStatus info = null;
        if (arr != null) {
            try {
                JSONObject JSON;
                // Only the first array element is used; an empty array throws JSONException here
                // and null is returned.
                JSON = arr.getJSONObject(0);
                info = new MonthLearnStatus(JSON);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return info;
    }
}
