/*
 * Checks a manager's login by placing the id and password in the request path, then converts the
 * first object of the response array into an AdminInfo.
 */
package com.hello.tutor_ko.net.protocol.tutor;

import com.hello.tutor_ko.net.http.HttpMethod;
import com.hello.tutor_ko.net.http.HttpRequestTutor;
import com.hello.tutor_ko.net.http.HttpResponseListener;
import com.hello.tutor_ko.net.protocol.tutor.model.AdminInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 현장에서 관리하는 관리자 로그인 정보
 */
public class GetLoginAdmin extends HttpRequestTutor {

    public GetLoginAdmin(String id, String password, HttpResponseListener callback) {
        super("/api/manager/login/" + id + "/" + password + "/", HttpMethod.GET, callback);
    }

    @Override
    protected AdminInfo refactorResponseData(JSONArray jsonArray) {
        AdminInfo adminInfo = null;
        if(jsonArray != null) {
            try {
                // An empty array makes getJSONObject(0) throw; the catch leaves adminInfo null, so
                // the callback receives null.
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                adminInfo = new AdminInfo(jsonObject);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return adminInfo;
    }
}
