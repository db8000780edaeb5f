/*
 * Fetches the main-page report for a class and a student and wraps the first response object in a
 * MyPageInfoExt, stamped with the student ID used in the request.
 */
package com.hello.tutor_ko.net.protocol.tutor;

import com.hello.tutor_ko.net.http.HttpMethod;
import com.hello.tutor_ko.net.http.HttpRequestTutor;
import com.hello.tutor_ko.net.http.HttpResponseListener;
import com.hello.tutor_ko.net.protocol.tutor.model.MyPageInfoExt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 리포트 정보, 반정보, 사용자정보 정보 표시
 */
public class GetMainPageInfo extends HttpRequestTutor {

    /**
     * The 0 holds only until the constructor sets this field; refactorResponseData reads it back.
     */
    private int userID = 0;
    public GetMainPageInfo(int classID, int userID, HttpResponseListener<MyPageInfoExt> protocol) {
        super("/api/device/class/report/main/" + String.valueOf(classID) + "/" + String.valueOf(userID) + "/", HttpMethod.GET, protocol);
        this.userID = userID;
    }

    @Override
    protected MyPageInfoExt refactorResponseData(JSONArray jsonArray) {

        MyPageInfoExt myPageInfoExt = null;

        if(jsonArray != null) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                myPageInfoExt = new MyPageInfoExt(jsonObject);
                // The student ID comes from the request rather than the response, so the result
                // always carries the ID the caller asked for.
                myPageInfoExt.setStudent_id(userID);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return myPageInfoExt;
    }


}
