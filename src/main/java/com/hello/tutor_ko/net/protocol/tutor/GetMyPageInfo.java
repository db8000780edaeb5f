/*
 * Fetches a student's my-page data for a class and builds a MyPageInfo from the first response
 * object together with the requested userID.
 */
package com.hello.tutor_ko.net.protocol.tutor;

import com.hello.tutor_ko.net.http.HttpMethod;
import com.hello.tutor_ko.net.http.HttpRequestTutor;
import com.hello.tutor_ko.net.http.HttpResponseListener;
import com.hello.tutor_ko.net.protocol.tutor.model.MyPageInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 마이페이지 정보
 */
public class GetMyPageInfo extends HttpRequestTutor {

    /**
     * Kept from the constructor because MyPageInfo takes the user ID separately from the JSON.
     */
    private int userID;

    public GetMyPageInfo(int classID, int userID, HttpResponseListener<MyPageInfo> callback) {
        super("/api/device/study/my/" + String.valueOf(classID) + "/" + String.valueOf(userID) + "/", HttpMethod.GET, callback);
        this.userID = userID;
    }

    @Override
    protected MyPageInfo refactorResponseData(JSONArray jsonArray) {

        MyPageInfo info = null;
        if(jsonArray != null) {
            try {
                // An empty array throws here and the exception is caught, so the callback then
                // receives null.
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                info = new MyPageInfo(jsonObject, userID);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return info;
    }
}
