/*
 * Requests a student's my-page report for an organization and class, then parses it into a
 * MyPageInfoExt stamped with the requested user id.
 */
package com.hello.tutor_ko.net.protocol.mypage;

import com.hello.tutor_ko.net.http.HttpMethod;
import com.hello.tutor_ko.net.http.HttpRequestTutor;
import com.hello.tutor_ko.net.http.HttpResponseListener;
import com.hello.tutor_ko.net.protocol.tutor.model.MyPageInfo;
import com.hello.tutor_ko.net.protocol.tutor.model.MyPageInfoExt;

import org.json.JSONArray;
import org.json.JSONException;

public class GetMyPageInfoExt extends HttpRequestTutor {
    /**
     * Kept from the constructor because refactorResponseData needs it and receives only the
     * response array.
     */
    private int userID;

    public GetMyPageInfoExt(int orgID, int classID, int userID, HttpResponseListener<MyPageInfo> listener) {
        super("/api/device/class/report/mypage/" + String.valueOf(orgID) + "/" + String.valueOf(classID) + "/" + String.valueOf(userID) + "/", HttpMethod.GET, listener);
        this.userID = userID;
    }

    @Override
    protected MyPageInfoExt refactorResponseData(JSONArray arr) {
        MyPageInfoExt info = null;
        if (arr != null) {
            try {
             // Only the first element is read; if it is missing, the exception skips setStudent_id
             // and null is returned.
             info = new MyPageInfoExt(arr.getJSONObject(0));
              info.setStudent_id(userID);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return info;
    }
}
