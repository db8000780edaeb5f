/*
 * Loads report data for a student and writes it into the UserInfo the caller passed in, returning
 * that same object rather than a new one.
 */
package com.hello.tutor_ko.net.protocol.tutor;

import com.hello.tutor_ko.net.http.HttpMethod;
import com.hello.tutor_ko.net.http.HttpRequestTutor;
import com.hello.tutor_ko.net.http.HttpResponseListener;
import com.hello.tutor_ko.net.protocol.tutor.model.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 사용자 정보
 */
public class GetReportUserInfo extends HttpRequestTutor {

    private UserInfo userInfo;

    public GetReportUserInfo(UserInfo user, HttpResponseListener<UserInfo> callback) {
        // user must be non-null, since its ID is read to build the path.
        super("/api/device/report/student/" + String.valueOf(user.getUserID()) + "/", HttpMethod.GET, callback);
        this.userInfo = user;
    }

    @Override
    protected UserInfo refactorResponseData(JSONArray jsonArray) {

        UserInfo user = null;
        try {
            if(jsonArray != null) {

                JSONObject jsonObj = jsonArray.getJSONObject(0);
                // The caller's object is changed in place, so anything else holding a reference to
                // it also sees the report data.
                userInfo.makeReportInfo(jsonObj);
                user = userInfo;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }



        return user;
    }
}
