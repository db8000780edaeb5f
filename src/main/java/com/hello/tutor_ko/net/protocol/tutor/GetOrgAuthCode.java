/*
 * Looks up an organization by its authentication code through the device API and builds an
 * Organization from the first response object. A null or empty response gives the callback null.
 */
package com.hello.tutor_ko.net.protocol.tutor;

import com.hello.tutor_ko.net.http.HttpMethod;
import com.hello.tutor_ko.net.http.HttpRequestTutor;
import com.hello.tutor_ko.net.http.HttpResponseListener;
import com.hello.tutor_ko.net.protocol.tutor.model.Organization;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 조직 고유코드 정보
 */
public class GetOrgAuthCode extends HttpRequestTutor {

    public GetOrgAuthCode(String authCode, HttpResponseListener<Organization> callback) {
        // authCode is inserted into the path exactly as given, so it must already be a valid path
        // segment.
        super("/api/device/org/" + authCode + "/", HttpMethod.GET, callback);
    }

    @Override
    protected Organization refactorResponseData(JSONArray jsonArray) {

        Organization org = null;
        if(jsonArray != null) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                org = new Organization(jsonObject);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return org;
    }
}
