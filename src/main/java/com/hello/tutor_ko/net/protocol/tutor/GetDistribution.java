/*
 * Reads the point distribution from the manager API and builds a DistributionInfo from the first
 * response object. It saves that object locally and also passes it to the callback.
 */
package com.hello.tutor_ko.net.protocol.tutor;

import com.hello.tutor_ko.net.http.HttpMethod;
import com.hello.tutor_ko.net.http.HttpRequestBodyJson;
import com.hello.tutor_ko.net.http.HttpRequestTutor;
import com.hello.tutor_ko.net.http.HttpResponseListener;
import com.hello.tutor_ko.net.protocol.tutor.model.DistributionInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 포인트 구간
 */
public class GetDistribution extends HttpRequestTutor {

    public GetDistribution(HttpResponseListener<DistributionInfo> callback) {
        super("/api/manager/point/distribution/", HttpMethod.GET, callback);

        // requestBody is a field inherited from HttpRequestTutor; a fresh HttpRequestBodyJson is
        // attached even though the request uses GET.
        this.requestBody = new HttpRequestBodyJson();
    }

    @Override
    protected DistributionInfo refactorResponseData(JSONArray jsonArray) {

        DistributionInfo distributionInfo = null;
        // The length check means an empty array skips save and returns null without going through
        // a JSON error.
        if(jsonArray != null && jsonArray.length() != 0) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                distributionInfo = new DistributionInfo(jsonObject);
                distributionInfo.save();
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return distributionInfo;
    }
}
